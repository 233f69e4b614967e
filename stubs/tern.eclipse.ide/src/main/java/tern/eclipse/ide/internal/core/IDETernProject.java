/*
 * Stand-in for tern.java: a tern project is the JSON object of the project's .tern-project file
 * (ecmaVersion, libs, plugins with their options, scriptPaths). It is loaded on first use, and the
 * listeners contributed to tern.eclipse.ide.core.ternProjectLifecycleListeners are told of its
 * load, of each save before it is written, and of its disposal when the project closes.
 */
package tern.eclipse.ide.internal.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.eclipsesource.json.WriterConfig;

import tern.EcmaVersion;
import tern.TernException;
import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.core.ITernProjectLifecycleListener;
import tern.eclipse.ide.core.ITernProjectLifecycleListener.LifecycleEventType;
import tern.eclipse.ide.core.ITernProjectLifecycleListenerProvider;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.scriptpath.ITernScriptPath.ScriptPathsType;
import tern.server.ITernModule;

public class IDETernProject extends JsonObject implements IIDETernProject {

	private static final long serialVersionUID = 1L;

	public static final String TERN_PROJECT_FILE = ".tern-project"; //$NON-NLS-1$
	private static final String ECMA_VERSION = "ecmaVersion"; //$NON-NLS-1$
	private static final String LIBS = "libs"; //$NON-NLS-1$
	private static final String PLUGINS = "plugins"; //$NON-NLS-1$
	private static final String SCRIPT_PATHS = "scriptPaths"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$

	private static final Map<IProject, IDETernProject> PROJECTS = new HashMap<IProject, IDETernProject>();
	private static List<ITernProjectLifecycleListener> listeners;

	static {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> {
			if (event.getResource() instanceof IProject) {
				dispose((IProject) event.getResource());
			}
		}, IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
	}

	private final IProject project;

	private IDETernProject(IProject project) {
		this.project = project;
		add(ECMA_VERSION, EcmaVersion.ES6.getVersion());
		add(LIBS, new JsonArray());
		add(PLUGINS, new JsonObject());
	}

	public static synchronized IDETernProject getTernProject(IProject project) {
		IDETernProject ternProject = PROJECTS.get(project);
		if (ternProject == null) {
			ternProject = new IDETernProject(project);
			PROJECTS.put(project, ternProject);
			ternProject.load();
		}
		return ternProject;
	}

	private static void dispose(IProject project) {
		IDETernProject ternProject;
		synchronized (IDETernProject.class) {
			ternProject = PROJECTS.remove(project);
		}
		if (ternProject != null) {
			ternProject.fire(LifecycleEventType.onDisposeAfter);
		}
	}

	private File getFile() {
		return project.getLocation().append(TERN_PROJECT_FILE).toFile();
	}

	private void load() {
		File file = getFile();
		if (file.exists()) {
			try {
				for (Member member : Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).asObject()) {
					set(member.getName(), member.getValue());
				}
			} catch (IOException | RuntimeException e) {
				Platform.getLog(IDETernProject.class).error("Unreadable " + file, e); //$NON-NLS-1$
			}
		}
		fire(LifecycleEventType.onLoadAfter);
	}

	private void fire(LifecycleEventType eventType) {
		for (ITernProjectLifecycleListener listener : getListeners()) {
			listener.handleEvent(this, eventType);
		}
	}

	private static synchronized List<ITernProjectLifecycleListener> getListeners() {
		if (listeners == null) {
			listeners = new ArrayList<ITernProjectLifecycleListener>();
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor("tern.eclipse.ide.core.ternProjectLifecycleListeners")) { //$NON-NLS-1$
				try {
					listeners.add(((ITernProjectLifecycleListenerProvider) element.createExecutableExtension("class")).getListener()); //$NON-NLS-1$
				} catch (CoreException e) {
					Platform.getLog(IDETernProject.class).log(e.getStatus());
				}
			}
		}
		return listeners;
	}

	public IProject getProject() {
		return project;
	}

	public String getName() {
		return project.getName();
	}

	public EcmaVersion getEcmaVersion() {
		return EcmaVersion.get(getInt(ECMA_VERSION, EcmaVersion.ES6.getVersion()));
	}

	public void setEcmaVersion(EcmaVersion ecmaVersion) {
		set(ECMA_VERSION, ecmaVersion.getVersion());
	}

	public List<ITernModule> getAllModules() throws TernException {
		return TernCorePlugin.getTernRepositoryManager().getModules(this);
	}

	/**
	 * The options of the plugin in this project, or null when the project does not use it.
	 */
	JsonValue getPluginOptions(String name) {
		return get(PLUGINS).asObject().get(name);
	}

	public void addPlugin(String name, JsonValue options) {
		get(PLUGINS).asObject().set(name, options);
	}

	public void removeExternalScriptPaths(String id) {
		JsonArray scriptPaths = new JsonArray();
		for (JsonValue scriptPath : getScriptPaths()) {
			if (!id.equals(scriptPath.asObject().getString(ID, null))) {
				scriptPaths.add(scriptPath);
			}
		}
		set(SCRIPT_PATHS, scriptPaths);
	}

	public void addExternalScriptPath(IResource resource, ScriptPathsType type, String external, String[] exclusionPatterns, String id) throws IOException {
		JsonArray exclusions = new JsonArray();
		for (String exclusionPattern : exclusionPatterns) {
			exclusions.add(exclusionPattern);
		}
		JsonObject scriptPath = new JsonObject().add("type", type.name()).add("path", resource.getFullPath().toString()) //$NON-NLS-1$ //$NON-NLS-2$
				.add("exclusionPatterns", exclusions).add(ID, id); //$NON-NLS-1$
		if (external != null) {
			scriptPath.add("external", external); //$NON-NLS-1$
		}
		set(SCRIPT_PATHS, getScriptPaths().add(scriptPath));
		save();
	}

	private JsonArray getScriptPaths() {
		JsonValue scriptPaths = get(SCRIPT_PATHS);
		return scriptPaths == null ? new JsonArray() : scriptPaths.asArray();
	}

	public void save() throws IOException {
		fire(LifecycleEventType.onSaveBefore);
		Files.write(getFile().toPath(), toString(WriterConfig.PRETTY_PRINT).getBytes(StandardCharsets.UTF_8));
		// Written around the workspace, which may be locked by a change notification; the
		// workspace picks the file up afterwards.
		Job.create("Refresh " + TERN_PROJECT_FILE, monitor -> { //$NON-NLS-1$
			project.getFile(TERN_PROJECT_FILE).refreshLocal(IResource.DEPTH_ZERO, monitor);
		}).schedule();
	}
}
