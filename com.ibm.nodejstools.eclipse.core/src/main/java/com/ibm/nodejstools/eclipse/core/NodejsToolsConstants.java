package com.ibm.nodejstools.eclipse.core;

/**
 * 
 * This interface is used to provide constant values used in the Node.js and
 * Node Inspector launchers.
 * 
 */
public interface NodejsToolsConstants {

	/**
	 * Represents the default nature ID for a nodejs project.
	 */
	public static final String NATURE_ID = "com.ibm.nodejstools.nodeNature";
	/**
	 * Used to identify the default project template if no other template
	 * is found
	 */
	public static final String DEFAULT_TEMPLATE_ID = "com.ibm.nodejstools.eclipse.core.basic";
		
	/**
	 * Key read from package.json for the entry script.
	 */
	public static final String MAIN_JS_FILE_ATTRIBUTE_NAME = "main"; //$NON-NLS-1$
	
	/**
	 * Key in package.json whose object holds the named npm scripts.
	 */
	public static final String SCRIPTS_ATTRIBUTE_NAME = "scripts"; //$NON-NLS-1$

	/**
	 * Name of the script entry under scripts that starts the application.
	 */
	public static final String START_COMMAND_ATTRIBUTE_NAME = "start"; //$NON-NLS-1$

	/**
	 * Shared empty string, used as a default where an attribute is unset.
	 */
	public static final String EMPTY = ""; //$NON-NLS-1$

	//Run Configurations
	public static final String COMMAND = "key_command"; //$NON-NLS-1$

	// NPM Commands

	/**
	 * The NPM launch configuration type used to run npm commands.
	 */
	public static final String NPM_LAUNCH_CONFIGURATION_TYPE_ID = "com.ibm.nodejstools.eclipse.npm.LaunchConfigurationType"; //$NON-NLS-1$

	public static final String NPM = "npm"; //$NON-NLS-1$

	/**
	 * The constant npm.cmd used by Windows operating systems.
	 */
	public static final String NPM_CMD = "npm.cmd"; //$NON-NLS-1$
	
	/**
	 * Run configuration attribute used to store the NPM working directory.
	 */
	public static final String NPM_ATTR_RUN_WORKING_DIRECTORY = "npm.working.dir"; //$NON-NLS-1$

	/**
	 * Run configuration attribute used to store the NPM project.
	 */
	public static final String NPM_ATTR_RUN_PROJECT = "npm.project"; //$NON-NLS-1$

	/**
	 * Run configuration attribute used to store the NPM arguments.
	 */
	public static final String NPM_ATTR_NPM_ARGUMENTS = "attr_npm_arguments"; //$NON-NLS-1$

	/**
	 * Run configuration attribute used to store whether the verbose
	 * option is used for a NPM install.
	 */
	public static final String NPM_ATTR_NPM_VERBOSE = "attr_npm_verbose"; //$NON-NLS-1$
	
	/**
	 * Run configuration attribute used to store whether the global
	 * option is used for a NPM install.
	 */
	public static final String NPM_ATTR_NPM_GLOBAL = "attr_npm_global"; //$NON-NLS-1$
	
	/**
	 * The trailing space is part of the constant, so whatever follows it must not add another.
	 */
	public static final String NPM_PROCESS_MESSAGE = "NPM Process "; //$NON-NLS-1$
	

	/**
	 * The install command prefix.
	 */
	public static final String NPM_INSTALL = "install"; //$NON-NLS-1$
	
	/**
	 * The ls command prefix.
	 */
	public static final String NPM_LS = "ls"; //$NON-NLS-1$

	/**
	 * The ls -g command prefix.
	 */
	public static final String NPM_LS_GLOBAL = NPM_LS + " -g"; //$NON-NLS-1$
	
	/**
	 * The start command prefix.
	 */
	public static final String NPM_START = "start"; //$NON-NLS-1$

	/**
	 * npm subcommand passed as the first argument, like install and start.
	 */
	public static final String NPM_UPDATE = "update"; //$NON-NLS-1$

	/**
	 * Launch configuration attribute holding the environment variables for the started process.
	 */
	public static final String ATTR_ENVIRONMENT_VARIABLES = "attr_environment_variables"; //$NON-NLS-1$

	/**
	 * File looked up in the project to find the main, scripts and start entries above.
	 */
	public static final String PACKAGE_JSON = "package.json"; //$NON-NLS-1$

	// Generic LaunchConfiguration Api for both Node and NPM

	public static final String CONSOLE_ENCODING = "org.eclipse.debug.ui.ATTR_CONSOLE_ENCODING"; //$NON-NLS-1$
	/**
	 * Charset name stored under CONSOLE_ENCODING so the console decodes process output as UTF-8.
	 */
	public static final String CHARSET_UTF_8 = "UTF-8";

	// NodeJS Attributes

	/**
	 * The Node.js launch configuration type used to run Node.js applications.
	 */
	public static final String NODE_PROFILE_CONFIGURATION_TYPE_ID = "com.ibm.nodejstools.eclipse.profile.LaunchConfigurationType"; //$NON-NLS-1$

	// OS non-specific file names
	/**
	 * The generic node constant used for non Windows operating systems.
	 */
	public static final String NODE = "node"; //$NON-NLS-1$

	/**
	 * The node.exe constant used for Windows operating systems.
	 */
	public static final String NODE_WINDOWS = "node.exe"; //$NON-NLS-1$

	/**
	 * Unlike NPM_PROCESS_MESSAGE, this has no trailing space.
	 */
	public static final String NODE_PROCESS_MESSAGE = "Node.js Process"; //$NON-NLS-1$
	
	/**
	 * Run configuration attribute used to store a Node application to run.
	 */
	public static final String NODE_ATTR_APP_PATH = "attr_app_path"; //$NON-NLS-1$
	/**
	 * Run configuration attribute used to store a Node project.
	 */
	public static final String NODE_ATTR_APP_PROJECT = "attr_app_project"; //$NON-NLS-1$
	/**
	 * Run configuration attribute used to store a project relative path.
	 */
	public static final String NODE_ATTR_PROJECT_RELATIVE_PATH = "attr_app_project_relative_path"; //$NON-NLS-1$	
	/**
	 * Run configuration attribute used to store the working directory used
	 * for running Node applications.
	 */
	public static final String NODE_ATTR_RUN_WORKING_DIRECTORY = "attr_run_working_directory"; //$NON-NLS-1$

	// Node System Path Constants
	public static final String NODEJS_TOOLS_ECLIPSE_UI_PLUGIN_ID = "com.ibm.nodejstools.eclipse.ui"; //$NON-NLS-1$
	/**
	 * Windows command for locating an executable on the PATH.
	 */
	public static final String FIND_NODE_SYSTEM_PATH_CONSTANTS_WHERE_COMMAND = "where"; //$NON-NLS-1$
	/**
	 * The which locations are listed in the order they are expected to be tried on non-Windows
	 * systems.
	 */
	public static final String FIND_NODE_SYSTEM_PATH_CONSTANTS_WHICH_LOCATION_1 = "/usr/bin/which"; //$NON-NLS-1$
	/**
	 * Second which location, kept in order after /usr/bin/which.
	 */
	public static final String FIND_NODE_SYSTEM_PATH_CONSTANTS_WHICH_LOCATION_2 = "/bin/which"; //$NON-NLS-1$
	/**
	 * Third which location, kept in order after /bin/which.
	 */
	public static final String FIND_NODE_SYSTEM_PATH_CONSTANTS_WHICH_LOCATION_3 = "/usr/local/bin/which"; //$NON-NLS-1$
	/**
	 * Environment variable name; on Windows the name is matched regardless of case, elsewhere it
	 * must match exactly.
	 */
	public static final String FIND_NODE_SYSTEM_PATH_ENV_VAR = "PATH"; //$NON-NLS-1$
	/**
	 * Extra directory for locating node on Mac, where an IDE started from the desktop may not see
	 * the shell PATH.
	 */
	public static final String FIND_NODE_SYSTEM_PATH_CONSTANTS_NODE_MAC_LOCATION = "/usr/local/bin"; //$NON-NLS-1$

	// Node Specific Values
	public static final String ID_NODE_PROCESS_TYPE = "Node.js"; //$NON-NLS-1$
	/**
	 * Project-level JSHint configuration file; its options have the same form as
	 * getJSHintPreferences.
	 */
	public static final String JSHINT_CONFIGURATION_FILENAME = ".jshintrc"; //$NON-NLS-1$
	/**
	 * File listing paths that JSHint should skip.
	 */
	public static final String JSHINTIGNORE_FILENAME = ".jshintignore"; //$NON-NLS-1$

	// Node Inspector Attributes

	/**
	 * The Node Inspector launch configuration type used to run Node.js debugging.
	 */
	public static final String NINSP_LAUNCH_CONFIGURATION_TYPE_ID = "com.ibm.nodejstools.eclipse.core.internal.nodeinspector.LaunchConfigurationType"; //$NON-NLS-1$
	/**
	 * Label used for the Node Inspector process, alongside the Node.js and NPM process labels.
	 */
	public static final String NINSP_PROCESS_MESSAGE = "Node Inspector Process"; //$NON-NLS-1$

	/**
	 * The file extension for JavaScript files.
	 */
	public static final String JS_EXTENSION = "js"; //$NON-NLS-1$

	// OS non-specific file names
	/**
	 * The generic node-debug constant used for non Windows operating systems.
	 */
	public static final String NODE_DEBUG = "node-debug"; //$NON-NLS-1$
	/**
	 * The generic node-inspector constant used for non Windows operating systems.
	 */
	public static final String NODE_INSPECTOR = "node-inspector"; //$NON-NLS-1$

	// Node Inspector launcher defaults
	public static final String NINSP_DEFAULT_DEBUG_PORT = "5858"; //$NON-NLS-1$
	/**
	 * Binds to the loopback interface only, so the inspector web page is reachable from this
	 * machine and not from other hosts.
	 */
	public static final String NINSP_DEFAULT_WEB_HOST = "127.0.0.1"; //$NON-NLS-1$
	/**
	 * Default port kept as a string because it is passed directly as a command-line argument.
	 */
	public static final String NINSP_DEFAULT_WEB_PORT = "8080"; //$NON-NLS-1$
	/**
	 * Unlike the port defaults, this is an int and must be converted to text before it goes on the
	 * command line.
	 */
	public static final int NINSP_DEFAULT_STACK_FRAMES = 50;

	/**
	 * Run configuration attribute used to store the NodeDebug program.
	 */
	public static final String NINSP_ATTR_NODE_DEBUG_PROGRAM = "attr_node_debug_program"; //$NON-NLS-1$
	/**
	 * Run configuration attribute used to store the NodeInspector program.
	 */
	public static final String NINSP_ATTR_NODE_INPECTOR_PROGRAM = "attr_node_inspector_program"; //$NON-NLS-1$
	/**
	 * Run configuration attribute used to store the JavaScript file to debug.
	 */
	public static final String NINSP_ATTR_SCRIPT = "attr_script"; //$NON-NLS-1$
	/**
	 * Run configuration attribute for the debug port.
	 */
	public static final String NINSP_ATTR_DEBUG_PORT = "attr_debugport"; //$NON-NLS-1$
	/**
	 * Run configuration attribute for the web host.
	 */
	public static final String NINSP_ATTR_WEB_HOST = "attr_webhost"; //$NON-NLS-1$
	/**
	 * Run configuration attribute for the web port.
	 */
	public static final String NINSP_ATTR_WEB_PORT = "attr_webport"; //$NON-NLS-1$
	/**
	 * Run configuration attribute to break on start.
	 */
	public static final String NINSP_ATTR_BREAK = "attr_break"; //$NON-NLS-1$
	/**
	 * Run configuration attribute to activate command line.
	 */
	public static final String NINSP_ATTR_CLI = "attr_cli"; //$NON-NLS-1$
	/**
	 * Run configuration attribute to allow live editing of JavaScript.
	 */
	public static final String NINSP_ATTR_LIVE_EDIT = "attr_liveedit"; //$NON-NLS-1$
	/**
	 * Run configuration attribute to disable preloading of Node Inspector.
	 */
	public static final String NINSP_ATTR_PRELOAD = "attr_preload"; //$NON-NLS-1$
	/**
	 * Run configuration attribute to disable injecting Node Inspector into the network script.
	 */
	public static final String NINSP_ATTR_INJECT_NETWORK = "attr_inject_network"; //$NON-NLS-1$
	/**
	 * Run configuration attribute to disable injecting Node Inspector into the profiles script.
	 */
	public static final String NINSP_ATTR_INJECT_PROFILES = "attr_inject_profiles"; //$NON-NLS-1$
	/**
	 * Run configuration attribute to disable injecting Node Inspector into the console script.
	 */
	public static final String NINSP_ATTR_INJECT_CONSOLE = "attr_inject_console"; //$NON-NLS-1$
	/**
	 * Run configuration attribute to specify the limit of stack frames.
	 */
	public static final String NINSP_ATTR_STACK_FRAMES = "attr_stack_frames"; //$NON-NLS-1$
	/**
	 * Run configuration attribute to specify the SSL key file path.
	 */
	public static final String NINSP_ATTR_SSL_KEY = "attr_ssl_key"; //$NON-NLS-1$
	/**
	 * Run configuration attribute to specify the SSL certificate file path.
	 */
	public static final String NINSP_ATTR_SSL_CERT = "attr_ssl_cert"; //$NON-NLS-1$
	/**
	 * Extra options passed to node.
	 */
	public static final String NINSP_ATTR_NODEJS_OPTIONS = "attr_nodejs_options"; //$NON-NLS-1$
	/**
	 * Extra arguments passed to the debugged script.
	 */
	public static final String NINSP_ATTR_SCRIPT_OPTIONS = "attr_script_options"; //$NON-NLS-1$
	/**
	 * Patterns of files that the inspector hides.
	 */
	public static final String NINSP_ATTR_HIDDEN_FILES = "attr_hidden_files"; //$NON-NLS-1$
	/**
	 * Working directory for the inspector launch.
	 */
	public static final String NINSP_ATTR_WORKING_DIRECTORY = "attr_working_directory"; //$NON-NLS-1$


	// Node Debug command-line Options
	public static final String NINSP_OPT_GENERAL_DEBUG_PORT = "--debug-port"; //$NON-NLS-1$
	/**
	 * Each option flag is followed by its value as a separate argument.
	 */
	public static final String NINSP_OPT_GENERAL_WEB_HOST = "--web-host"; //$NON-NLS-1$
	/**
	 * Takes the port number as the next argument.
	 */
	public static final String NINSP_OPT_GENERAL_WEB_PORT = "--web-port"; //$NON-NLS-1$
	/**
	 * Added when the break-on-start attribute is off.
	 */
	public static final String NINSP_OPT_NODE_DEBUG_NO_DEBUG_BRK = "--no-debug-brk"; //$NON-NLS-1$
	/**
	 * Passes the following Node.js options through to node.
	 */
	public static final String NINSP_OPT_NODE_DEBUG_NODEJS = "--nodejs"; //$NON-NLS-1$
	/**
	 * Passes the following options through to the debugged script.
	 */
	public static final String NINSP_OPT_NODE_DEBUG_SCRIPT = "--script"; //$NON-NLS-1$
	/**
	 * Enables the command-line debugging interface.
	 */
	public static final String NINSP_OPT_NODE_DEBUG_CLI = "--cli"; //$NON-NLS-1$

	// Node Inspector command-line Options
	public static final String NINSP_OPT_NODE_INSPECTOR_LIVE_EDIT = "--save-live-edit"; //$NON-NLS-1$
	/**
	 * Added when preloading of Node Inspector is disabled.
	 */
	public static final String NINSP_OPT_NODE_INSPECTOR_NO_PRELOAD = "--no-preload"; //$NON-NLS-1$
	/**
	 * The dot is part of the option name.
	 */
	public static final String NINSP_OPT_NODE_INSPECTOR_NO_INJECT_NETWORK = "--no-inject.network"; //$NON-NLS-1$
	/**
	 * Added when injection into the profiles script is disabled.
	 */
	public static final String NINSP_OPT_NODE_INSPECTOR_NO_INJECT_PROFILES = "--no-inject.profiles"; //$NON-NLS-1$
	/**
	 * Added when injection into the console script is disabled.
	 */
	public static final String NINSP_OPT_NODE_INSPECTOR_NO_INJECT_CONSOLE = "--no-inject.console"; //$NON-NLS-1$
	/**
	 * Takes the hidden-file pattern as the next argument.
	 */
	public static final String NINSP_OPT_NODE_INSPECTOR_HIDDEN = "--hidden"; //$NON-NLS-1$
	/**
	 * Takes the NINSP_ATTR_STACK_FRAMES value, which defaults to 50.
	 */
	public static final String NINSP_OPT_NODE_INSPECTOR_STACK_TRACE = "--stack-trace-limit"; //$NON-NLS-1$
	/**
	 * Takes the SSL key file path as the next argument.
	 */
	public static final String NINSP_OPT_NODE_INSPECTOR_SSL_KEY = "--ssl-key"; //$NON-NLS-1$
	/**
	 * Takes the SSL certificate file path as the next argument.
	 */
	public static final String NINSP_OPT_NODE_INSPECTOR_SSL_CERT = "--ssl-cert"; //$NON-NLS-1$

	// Node Healthcheck Commands

	public static final String NODE_HC = "node-hc"; //$NON-NLS-1$

	/**
	 * The constant node-hc.cmd used for Windows operating systems.
	 */
	public static final String NODE_HC_CMD = "node-hc.cmd"; //$NON-NLS-1$

	/**
	 * The life cycle configuration file path used for Healthcheck.
	 */
	public static final String NODE_HC_FILE_PATH = "hc_key_file_path"; //$NON-NLS-1$

	/**
	 * The configuration setting used by JSHint to specify a specific
	 * project level configuration file. If not set, it uses implicit resolution
	 * to find the .jshintrc file.
	 */
	public static final String JSHINT_CONFIG_ATTR = "config"; //$NON-NLS-1$
	/**
	 * The JSHint configuration setting used to enable (if set to true) or 
	 * disable (if set to false) ECMAScript6.
	 */
	public static final String JSHINT_ESNEXT_ATTR = "esnext"; //$NON-NLS-1$

	/**
	 * Builder that must be on a project for the validators below to run.
	 */
	public static final String VALIDATION_BUILDER_ID = "org.eclipse.wst.validation.validationbuilder";
	
	/**
	 * Validator ID for JSON files.
	 */
	public static final String JSON_VALIDATOR_ID = "org.eclipse.wst.json.core.json";
	/**
	 * Validator ID for XML files.
	 */
	public static final String XML_VALIDATOR_ID = "org.eclipse.wst.xml.core.xml";
	/**
	 * Validator ID for HTML files.
	 */
	public static final String HTML_VALIDATOR_ID = "org.eclipse.wst.html.core.HTMLValidator";
	/**
	 * Validator ID for Tern linting.
	 */
	public static final String TERN_VALIDATOR_ID = "tern.eclipse.ide.linter.core.TernValidator";
	/**
	 * A second JSON validator ID, separate from the one in JSON_VALIDATOR_ID.
	 */
	public static final String WEBTOOLS_JSON_VALIDATOR_ID = "com.ibm.etools.webtools.json.core.json";
	
	// Eclipse JSDT runtime
	public final static String JSDT_NODE_RUNTIME_TYPE = "org.eclipse.wst.jsdt.js.node.runtimeType";
	/**
	 * Launch type from Eclipse JSDT, distinct from this plug-in's own
	 * NODE_PROFILE_CONFIGURATION_TYPE_ID.
	 */
	public static final String JSDT_NODE_LAUNCH_CONFIGURATION_TYPE_ID = "org.eclipse.wst.jsdt.js.node.NodeLaunchConfigurationType"; //$NON-NLS-1$
	
	// apic commands
	public static final String NODE_APIC = "apic";
	/**
	 * Windows form of apic, following the same pattern as npm.cmd.
	 */
	public static final String NODE_APIC_CMD = "apic.cmd";
	/**
	 * apic subcommand that opens the editor.
	 */
	public static final String NODE_APIC_EDIT_COMMAND = "edit";

	/**
	 * Main file name in an Express template; it has no .js extension.
	 */
	public static final String EXPRESS_TEMPLATE_MAIN_FILE = "www"; //$NON-NLS-1$
}
