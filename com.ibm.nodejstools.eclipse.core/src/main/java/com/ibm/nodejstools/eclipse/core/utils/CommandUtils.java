package com.ibm.nodejstools.eclipse.core.utils;

import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds, lists and ends operating system processes. On Linux and macOS a pattern is a shell word
 * handed to "pgrep -f" (so "'apic edit'$" is the regular expression "apic edit$"); on Windows it
 * is a WQL LIKE pattern of the command line, such as "%node  app.js%".
 */
public class CommandUtils {

    /**
     * @return the newest process whose command line matches the pattern, or null if none does
     */
    public static String getPID(String pattern) {
        if (NodejsToolsCoreUtil.isWindows()) {
            // The pattern is used as given, so the caller supplies any % wildcards.
            return first(queryWindows("CommandLine like '" + pattern + "'")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // exec replaces the shell with pgrep, so no extra sh process, whose command line also
        // holds the pattern, is left to match.
        return first(run("/bin/sh", "-c", "exec pgrep -n -f " + pattern)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * @return the oldest process whose command line matches the pattern, which is the parent of
     *         any other match it started, or null if none does
     */
    public static String getParentPID(String pattern) {
        if (NodejsToolsCoreUtil.isWindows()) {
            // The pattern is wrapped in %, so it matches anywhere in the command line.
            return first(queryWindows("CommandLine like '%" + pattern + "%'")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return first(run("/bin/sh", "-c", "exec pgrep -o -f " + pattern)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * @return every descendant of the process, children before grandchildren
     */
    public static List<String> getAllChildrenProcesses(String pid) {
        List<String> descendants = new ArrayList<String>();
        if (pid == null) {
            return descendants;
        }
        descendants.addAll(getChildren(pid, null));
        // An index loop is used because the list grows while it is walked; a for-each would throw
        // ConcurrentModificationException. This gives a breadth-first order, children before
        // grandchildren.
        for (int i = 0; i < descendants.size(); i++) {
            descendants.addAll(getChildren(descendants.get(i), null));
        }
        return descendants;
    }

    /**
     * @return the child of the process whose command line contains the name, or null if none does
     */
    public static String getDebuggerChildrenProcesses(String pid, String name) {
        return pid == null ? null : first(getChildren(pid, name));
    }

    public static boolean isProcessAlive(String pid) {
        if (pid == null) {
            return false;
        }
        if (NodejsToolsCoreUtil.isWindows()) {
            return !queryWindows("ProcessId=" + pid).isEmpty(); //$NON-NLS-1$
        }
        // Signal 0 sends nothing and only checks the process; exit code 0 means it exists and may
        // be signalled.
        return exitCode("kill", "-0", pid) == 0; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Ends the process, and first its descendants when asked to; force ends it without letting it
     * clean up.
     *
     * @return the exit code of the command that ended the process
     */
    public static int terminateProcessById(String pid, boolean includeChildren, boolean force) {
        if (NodejsToolsCoreUtil.isWindows()) {
            List<String> command = new ArrayList<String>();
            // /T ends the whole process tree and /F forces it.
            Collections.addAll(command, "taskkill", "/PID", pid); //$NON-NLS-1$ //$NON-NLS-2$
            if (includeChildren) {
                command.add("/T"); //$NON-NLS-1$
            }
            if (force) {
                command.add("/F"); //$NON-NLS-1$
            }
            return exitCode(command.toArray(new String[0]));
        }
        String signal = force ? "-KILL" : "-TERM"; //$NON-NLS-1$ //$NON-NLS-2$
        if (includeChildren) {
            List<String> descendants = getAllChildrenProcesses(pid);
            // Reversing the breadth-first list signals the deepest descendants first and each
            // parent after its children. All ids are collected before any signal is sent.
            Collections.reverse(descendants);
            // The exit codes of the descendant kills are ignored; only the result for pid itself
            // is returned.
            for (String descendant : descendants) {
                exitCode("kill", signal, descendant); //$NON-NLS-1$
            }
        }
        return exitCode("kill", signal, pid); //$NON-NLS-1$
    }

    /**
     * The children of the process, only those whose command line contains the name if one is given.
     */
    private static List<String> getChildren(String pid, String name) {
        if (NodejsToolsCoreUtil.isWindows()) {
            String condition = "ParentProcessId=" + pid; //$NON-NLS-1$
            if (name != null) {
                // Backslashes are escape characters in WQL string literals, so each one is doubled
                // to match literally.
                condition += " and CommandLine like '%" + name.replace("\\", "\\\\") + "%'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
            return queryWindows(condition);
        }
        List<String> children = new ArrayList<String>();
        for (String line : run("ps", "-e", "-o", "pid=,ppid=,args=")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            // trim drops the padding ps puts before the pid, and the limit of 3 keeps spaces
            // inside the args column. Example: "  123   1 node app.js" gives ["123", "1", "node
            // app.js"].
            String[] columns = line.trim().split("\\s+", 3); //$NON-NLS-1$
            if (columns.length == 3 && columns[1].equals(pid) && (name == null || columns[2].contains(name))) {
                children.add(columns[0]);
            }
        }
        return children;
    }

    /**
     * The process ids that match the WQL condition, apart from the query itself.
     */
    private static List<String> queryWindows(String condition) {
        List<String> pids = new ArrayList<String>();
        // The wmic process's own command line contains this condition, so it would match itself;
        // it is excluded.
        for (String line : run("wmic", "process", "where", "(" + condition + ") and not CommandLine like '%wmic%'", "get", "ProcessId")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
            // Only all-digit lines are kept, which drops the "ProcessId" header, blank lines and
            // any merged error text.
            if (line.trim().matches("\\d+")) { //$NON-NLS-1$
                pids.add(line.trim());
            }
        }
        return pids;
    }

    private static String first(List<String> values) {
        for (String value : values) {
            // Lines that are not all digits, such as error text merged from stderr, are skipped.
            if (value.trim().matches("\\d+")) { //$NON-NLS-1$
                return value.trim();
            }
        }
        return null;
    }

    /**
     * The lines the command prints; none if it cannot be run.
     */
    private static List<String> run(String... command) {
        List<String> lines = new ArrayList<String>();
        try {
            // stderr is merged into the output, and all of it is read before waitFor, so the child
            // never blocks on a full pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            // On failure the lines read so far are returned, which is none if the process could
            // not be started.
            NodejsToolsCorePlugin.logError("Error running " + String.join(" ", command), e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return lines;
    }

    private static int exitCode(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // The output is drained and discarded so the child cannot block on a full pipe before
            // it exits.
            process.getInputStream().readAllBytes();
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            NodejsToolsCorePlugin.logError("Error running " + String.join(" ", command), e); //$NON-NLS-1$ //$NON-NLS-2$
            // -1 means the command could not be run or the wait was interrupted.
            return -1;
        }
    }
}
