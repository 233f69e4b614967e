/*
 * Cleans up processes left behind by a node.js launch. On a CHANGE event for a live process of the
 * node process type whose launch configuration is the JSDT node type, it reads the configured
 * application path and resolves its variables. It then formats the path for the platform, waits
 * two seconds and looks up the PID running that file. A killer thread starts a watcher that
 * records child PIDs once a second until the launched process terminates, then kills the live
 * children newest first and finally the found PID itself. Unlike the apic listener there is no
 * guard flag, so each qualifying CHANGE event starts its own threads.
 */
package com.ibm.nodejstools.eclipse.core.internal.project.listeners;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;
import com.ibm.nodejstools.eclipse.core.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.core.utils.CommandUtils;
import com.ibm.nodejstools.eclipse.core.utils.LaunchConfigurationUtil;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.osgi.util.NLS;

public class NodeLaunchListener implements IDebugEventSetListener {

	private static NodeLaunchListener inst = null;

	/**
	 * When pid is null the returned thread does nothing. Otherwise it only starts the watcher and
	 * returns, so the cleanup outlives it.
	 */
	private Thread createProcessKiller(Boolean autoRefreshValue, String file, IProcess runningProc, String pid) {
		return new Thread(new Runnable() {

			@Override
			public void run() {

				if(pid != null) {
					Thread getChildrenProcesses = new Thread(new Runnable() {

						@Override
						public void run() {

							List<String> finalChildrenList = new ArrayList<String>();
							List<String> newChildrenList = new ArrayList<String>();

							// Polling stops as soon as the launched process reports terminated.
							// Each pass merges newly seen children in order of first sighting, so
							// [A, B] then [B, C] gives [A, B, C].
							while(!runningProc.isTerminated()) {
								if(finalChildrenList.isEmpty()) {
									finalChildrenList.addAll(CommandUtils.getAllChildrenProcesses(pid));
								} else {
									newChildrenList = CommandUtils.getAllChildrenProcesses(pid);
									for(int index = 1; newChildrenList.size() >= index; index++) {
										String child = newChildrenList.get(index - 1);
										if(!finalChildrenList.contains(child)) {
											finalChildrenList.add(child);
										}
									}
								}

								try {
									Thread.sleep(1000);
								} catch(InterruptedException e) {
									e.printStackTrace();
								}

							}

							// iterate backwards on the children list
							if(!finalChildrenList.isEmpty()) {
								// Kills in reverse order of discovery, so with [A, B, C] C goes
								// first. A PID that already exited is skipped, and a non-zero exit
								// code is logged rather than retried.
								for(int i = finalChildrenList.size(); i > 0; i--) {
									String childPID = finalChildrenList.get(i - 1);
									if(CommandUtils.isProcessAlive(childPID)) {
										int exit = CommandUtils.terminateProcessById(childPID, false, true);
										if(exit != 0) {
											NodejsToolsCorePlugin.logError(NLS.bind(Messages.ERROR_WHILE_TERMINATING_PID, childPID, exit));
										}
									}
								}
							}
							// The process found for the main file is killed last, after its
							// recorded children.
							if(pid != null && CommandUtils.isProcessAlive(pid)) {
								CommandUtils.terminateProcessById(pid, false, true);
							}

						}
					});

					getChildrenProcesses.setDaemon(false);
					getChildrenProcesses.start();

				}
			}
		});
	}

	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		// Only batches holding exactly one event are examined.
		if(events.length == 1) {
			DebugEvent event = events[0];
			switch(event.getKind()) {
				case DebugEvent.TERMINATE:
					if(event.getSource() instanceof RuntimeProcess) {
						RuntimeProcess proc = (RuntimeProcess) event.getSource();

						if(proc != null && proc.getAttribute(IProcess.ATTR_PROCESS_TYPE) != null
								&& proc.getAttribute(IProcess.ATTR_PROCESS_TYPE).equals(NodejsToolsConstants.ID_NODE_PROCESS_TYPE)) {
							
							try {
								ILaunch launch = proc.getLaunch();
							
								// don't care for when a node.js process is created by something else, that is, if the launch configuration's type is not null and is different than `org.eclipse.wst.jsdt.js.node.NodeLaunchConfigurationType`
								if(launch != null
										&& !NodejsToolsConstants.JSDT_NODE_LAUNCH_CONFIGURATION_TYPE_ID.equals(launch.getLaunchConfiguration().getType().getIdentifier())) {
									return;
								}
							} catch(CoreException ex) {
								NodejsToolsCorePlugin.log(IStatus.ERROR,
										"Error obtaining launch configuration type id", ex);
							}

						}
					}
					break;
				case DebugEvent.CHANGE:
					// The auto-refresh preference is read on every CHANGE event, whatever its
					// source, before any process checks.
					IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(ResourcesPlugin.PI_RESOURCES);
					Boolean autoRefreshValue = prefs.getBoolean(ResourcesPlugin.PREF_AUTO_REFRESH, false);

					if(event.getSource() instanceof RuntimeProcess) {
						RuntimeProcess proc = (RuntimeProcess) event.getSource();
						if(proc.isTerminated()) { // It is possible a new process terminate message was already sent
							return;
						}

						if(proc.getAttribute(IProcess.ATTR_PROCESS_TYPE) != null
								&& proc.getAttribute(IProcess.ATTR_PROCESS_TYPE).equals(NodejsToolsConstants.ID_NODE_PROCESS_TYPE)) {
							ILaunch launch = proc.getLaunch();
							
							try {
								// don't care for when a node.js process events that were not started with `org.eclipse.wst.jsdt.js.node.NodeLaunchConfigurationType` type
								if(!NodejsToolsConstants.JSDT_NODE_LAUNCH_CONFIGURATION_TYPE_ID.equals(launch.getLaunchConfiguration().getType().getIdentifier())) {
									return;
								}
							} catch(CoreException ex) {
								NodejsToolsCorePlugin.log(IStatus.ERROR,
										"Error obtaining launch configuration type id", ex);
							}
							
							String mainFile = null;
							try {
								mainFile = launch.getLaunchConfiguration().getAttribute(
										NodejsToolsConstants.NODE_ATTR_APP_PATH, "");
								mainFile = LaunchConfigurationUtil.resolveValue(mainFile);
							} catch(CoreException e) {
								NodejsToolsCorePlugin.logError("Error reading the main file of the launch", e);
								return;
							}

							// On Windows, double the backslashes in the path and delimit it with the "%" character
							if(NodejsToolsCoreUtil.isWindows()) {
								// The regex matches one backslash and the replacement writes two,
								// so C:\app\main.js becomes %C:\\app\\main.js% after the next
								// line.
								mainFile = mainFile.replaceAll("\\\\", "\\\\\\\\");
								mainFile = "%" + mainFile + "%";
							}

							String pid = null;
							try {
								// This wait blocks the thread delivering the debug event for two
								// seconds before getPID. If it is interrupted, pid stays null and
								// the killer thread does nothing.
								TimeUnit.MILLISECONDS.sleep(2000);
								pid = CommandUtils.getPID(mainFile);
							} catch(InterruptedException e) {
								NodejsToolsCorePlugin.logError("Error waiting for process termination", e);
							}
							Thread processKillerThread = createProcessKiller(autoRefreshValue, mainFile, proc, pid);
							// Non-daemon threads keep the JVM running until the watcher has
							// finished killing the recorded processes.
							processKillerThread.setDaemon(false);
							processKillerThread.start();

						}
					}
					break;
			}
		}
	}

	public static NodeLaunchListener getListener() {
		// Created on the first call while inst is null and reused afterwards.
		if(inst == null) {
			inst = new NodeLaunchListener();
		}

		return inst;
	}
}
