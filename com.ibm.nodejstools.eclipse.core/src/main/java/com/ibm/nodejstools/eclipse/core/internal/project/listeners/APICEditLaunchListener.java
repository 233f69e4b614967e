/*
 * Watches debug events for the process labelled with the apic command plus " edit", and cleans up
 * the processes it spawned once it ends. A CHANGE event on a live matching process, while the
 * processing flag is clear, starts a thread that waits two seconds and looks up a parent PID into
 * the shared pid field. It then starts a watcher that records child PIDs once a second until the
 * launched process terminates, and kills the survivors. A TERMINATE event for the same label kills
 * the stored pid if it is still alive. Only batches of exactly one event are handled.
 */
package com.ibm.nodejstools.eclipse.core.internal.project.listeners;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;
import com.ibm.nodejstools.eclipse.core.internal.nls.Messages;
import com.ibm.nodejstools.eclipse.core.utils.CommandUtils;
import com.ibm.nodejstools.eclipse.core.utils.NodejsToolsCoreUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.osgi.util.NLS;

public class APICEditLaunchListener implements IDebugEventSetListener {

	private static final String APICONNECT_EDIT_BASE_REGEX_WINDOWS = "apiconnect";
	private static final String APICONNECT_EDIT_BASE_REGEX_NON_WINDOWS = "'apic edit'$";
	private static APICEditLaunchListener inst = null;
	/**
	 * Written by the killer thread and read by the TERMINATE branch on the event thread, hence
	 * volatile; it stays null until a parent PID is found.
	 */
	private volatile String pid = null;
	/**
	 * Set when a killer thread starts and cleared when the watcher finishes or no parent PID is
	 * found, so repeated CHANGE events for one launch don't start a second set of threads.
	 */
	volatile boolean processing = false;

	private Thread createProcessKiller(String file, IProcess runningProc) {
		return new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Give it a bit of time for node.js to add all processes if necessary
					TimeUnit.MILLISECONDS.sleep(2000);
					pid = CommandUtils.getParentPID(file);

					if(pid != null) {
						Thread getChildrenProcesses = new Thread(new Runnable() {

							@Override
							public void run() {

								List<String> finalChildrenList = new ArrayList<String>();
								List<String> newChildrenList = new ArrayList<String>();

								// Children are merged in order of first sighting without
								// duplicates; for example, polls returning [A, B] then [B, C]
								// leave [A, B, C].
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
									// Walking backwards kills the most recently seen children
									// first: with [A, B, C] the order is C, B, A. PIDs that
									// already exited are skipped, and a non-zero exit code is only
									// logged.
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
								processing = false;
							}
						});

						getChildrenProcesses.setDaemon(false);
						getChildrenProcesses.start();
					} else {
						processing = false;
					}
				} catch(InterruptedException e) {
					NodejsToolsCorePlugin.logError("Error waiting for process termination", e);
				}

			}
		});
	}

	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		// Batches holding more than one event are ignored entirely.
		if(events.length == 1) {
			String apicLaunchProcessLabel = NodejsToolsCoreUtil.isWindows() ? NodejsToolsConstants.NODE_APIC_CMD : NodejsToolsConstants.NODE_APIC;
			apicLaunchProcessLabel += " edit";
			DebugEvent event = events[0];
			switch(event.getKind()) {
				case DebugEvent.TERMINATE:
					if(event.getSource() instanceof RuntimeProcess) {
						RuntimeProcess proc = (RuntimeProcess) event.getSource();

						if(proc != null && proc.getAttribute(IProcess.ATTR_PROCESS_LABEL) != null
								&& proc.getAttribute(IProcess.ATTR_PROCESS_LABEL).equals(apicLaunchProcessLabel)) {
							if(pid != null && CommandUtils.isProcessAlive(pid)) {
								CommandUtils.terminateProcessById(pid, false, true);
							}
						}
					}
					break;

				case DebugEvent.CHANGE:
					if(event.getSource() instanceof RuntimeProcess) {
						RuntimeProcess proc = (RuntimeProcess) event.getSource();
						if(proc.isTerminated()) { //It is possible a new process terminate message was already sent
							return;
						}

						if(!processing && proc != null && proc.getAttribute(IProcess.ATTR_PROCESS_LABEL) != null
								&& proc.getAttribute(IProcess.ATTR_PROCESS_LABEL).equals(apicLaunchProcessLabel)) {

							processing = true;

							// The pattern handed to getParentPID differs by platform.
							String apicEditCmdRegEx = NodejsToolsCoreUtil.isWindows() ? APICONNECT_EDIT_BASE_REGEX_WINDOWS : APICONNECT_EDIT_BASE_REGEX_NON_WINDOWS;

							Thread processKillerThread = createProcessKiller(apicEditCmdRegEx, proc);
							processKillerThread.setDaemon(false);
							processKillerThread.start();

						}
					}
					break;
			}
		}
	}

	/**
	 * Created on the first call while inst is null and reused afterwards, so both branches share
	 * the same pid and processing state.
	 */
	public static APICEditLaunchListener getListener() {
		if(inst == null) {
			inst = new APICEditLaunchListener();
		}

		return inst;
	}
}
