/*
 * Sets up a project for Node.js tools when Eclipse adds or removes this nature. On configure, it
 * puts the validation builder at the front of the project's build spec. It then adds a folder
 * exclusion rule for "node_modules" to the exclude filter group of several validators, saving each
 * validator separately as project validation preferences. On deconfigure, it removes the builder
 * and takes the rule out of the JSON validator only. Every helper reads the project set through
 * setProject, so that must happen before configure or deconfigure. Failures are logged rather than
 * thrown.
 */
package com.ibm.nodejstools.eclipse.core.internal;

import com.ibm.nodejstools.eclipse.core.NodejsToolsConstants;
import com.ibm.nodejstools.eclipse.core.NodejsToolsCorePlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.validation.Validator;
import org.eclipse.wst.validation.internal.ConfigurationManager;
import org.eclipse.wst.validation.internal.ProjectConfiguration;
import org.eclipse.wst.validation.internal.ValManager;
import org.eclipse.wst.validation.internal.ValPrefManagerProject;
import org.eclipse.wst.validation.internal.ValidatorMutable;
import org.eclipse.wst.validation.internal.model.FilterGroup;
import org.eclipse.wst.validation.internal.model.FilterRule;
import org.eclipse.wst.validation.internal.model.ProjectPreferences;

@SuppressWarnings("restriction")
public class NodejsToolsNature implements IProjectNature {

    /**
     * The same string is used to build the new rule and to find an existing one by pattern, so
     * adding replaces an earlier rule and removal finds it.
     */
    private static final String NODE_MODULES_FOLDER_PATTERN = "node_modules"; //$NON-NLS-1$
    /**
     * Set by setProject and read by every configure and deconfigure helper, so it must be non-null
     * before either runs.
     */
    private IProject project;

    /**
     * Each validator call loads, edits and saves on its own, so a validator that is not available
     * is skipped without affecting the others.
     */
    public void configure() {
        // Add the validation builder to the spec
        addValidationBuilder();

        // Exclude the "node_modules" folder from these validators
        addValidatorExcludePatterns(NodejsToolsConstants.JSON_VALIDATOR_ID);
        addValidatorExcludePatterns(NodejsToolsConstants.XML_VALIDATOR_ID);
        addValidatorExcludePatterns(NodejsToolsConstants.HTML_VALIDATOR_ID);
        addValidatorExcludePatterns(NodejsToolsConstants.TERN_VALIDATOR_ID);
        addValidatorExcludePatterns(NodejsToolsConstants.WEBTOOLS_JSON_VALIDATOR_ID);
    }

    /**
     * Copies the validator into a mutable table and finds its first exclude group. It replaces an
     * existing "node_modules" rule, adds the rule to the group, or creates a group holding only
     * this rule. It then saves the table as a project preference that keeps the project's
     * disable-all-validation flag. It returns without saving if the project has no validator with
     * this id.
     */
    @SuppressWarnings("deprecation")
    private void addValidatorExcludePatterns(String validatorId) {

        // Get the validator for the given id
        Validator validator = ValManager.getDefault().getValidator(validatorId, project);
        if (validator == null) {
            // Validator not available, nothing to do
            return;
        }

        // All edits go to this copy; the validator is unchanged until savePreferences is called
        // with it below.
        ValidatorMutable validatorTable = new ValidatorMutable(validator);

        // Get the exclude FilterGroup
        FilterGroup excludeGroup = null;
        // Only the first exclude group is used; any later exclude groups are left as they are.
        for (FilterGroup group : validatorTable.getGroups())
            if (group.isExclude()) {
                excludeGroup = group;
                break;
            }

        // Create a new FilterRule to exclude "node_modules" folder (type 2 = folder)
        FilterRule folderRule = FilterRule.createFile(NODE_MODULES_FOLDER_PATTERN, true, 2);

        if (excludeGroup != null) {

            // Replace the rule if it is already defined
            boolean isExcludingNodeModulesFolder = false;
            // Stops at the first matching rule, because the group has just been replaced and the
            // loop is still walking the old group's rules.
            for (FilterRule rule : excludeGroup.getRules())
                if (NODE_MODULES_FOLDER_PATTERN.equals(rule.getPattern())) {
                    // removeRule and addRule hand back a group that is swapped in for the old one
                    // through replaceFilterGroup, keyed by the old group.
                    FilterGroup newExcludeGroup = FilterGroup.removeRule(excludeGroup, rule);
                    validatorTable.replaceFilterGroup(excludeGroup, FilterGroup.addRule(newExcludeGroup, folderRule));
                    isExcludingNodeModulesFolder = true;
                    break;
                }

            // Rule not found, add it to the FilterGroup
            if (!isExcludingNodeModulesFolder) {
                validatorTable.replaceFilterGroup(excludeGroup, FilterGroup.addRule(excludeGroup, folderRule));
            }
        } else {
            // Create the FilterGroup and add the Filter for "node_modules"
            // folder
            excludeGroup = FilterGroup.create(true, new FilterRule[]{folderRule});
            // The validator had no exclude group, so the new group holds only the folder rule.
            validatorTable.add(excludeGroup);
        }

        // Save the preference
        try {
            // The project configuration is read only so that its disable-all-validation flag is
            // carried into the saved preferences.
            ProjectConfiguration pc = ConfigurationManager.getManager().getProjectConfiguration(project);
            ProjectPreferences pp = new ProjectPreferences(project, true, pc.isDisableAllValidation(), null);
            ValPrefManagerProject vpm = new ValPrefManagerProject(project);
            ValidatorMutable[] validatorTables = {validatorTable};
            // Only this validator's table is saved; each configure call saves its validator
            // separately.
            vpm.savePreferences(pp, validatorTables);
        } catch (InvocationTargetException e) {
            // The error is only logged, so configure goes on to the next validator.
            NodejsToolsCorePlugin.logError("Error setting up exclusion rules for validator " + validator.getName() + " on project " + project.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Looks for the builder by name and does nothing if it is already present, so repeated
     * configure calls add it once. Otherwise it inserts the builder at index 0 so it runs before
     * the others. For example, a spec [A, B] becomes [V, A, B].
     */
    @SuppressWarnings("boxing")
    private void addValidationBuilder() {
        try {
            IProjectDescription desc = project.getDescription();
            ICommand[] commands = desc.getBuildSpec();
            // First check if the builder is not already added
            boolean found = false;
            for (int i = 0; i < commands.length; ++i) {
                if (commands[i].getBuilderName().equals(NodejsToolsConstants.VALIDATION_BUILDER_ID)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Our builder was not found, add it
                ICommand command = desc.newCommand();
                command.setBuilderName(NodejsToolsConstants.VALIDATION_BUILDER_ID);
                ICommand[] newCommands = new ICommand[commands.length + 1];
                // Add it first
                System.arraycopy(commands, 0, newCommands, 1, commands.length);
                newCommands[0] = command;
                desc.setBuildSpec(newCommands);
                // Changes to the description take effect only when it is set back on the project.
                project.setDescription(desc, new NullProgressMonitor());
            }
        } catch (CoreException e) {
            // The error is logged, not rethrown, so configure still goes on to the validator
            // exclusions.
            NodejsToolsCorePlugin.logError("Error adding validation builder to project " + project.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Removes the builder first, then the JSON exclusion rule; the other validators keep their
     * "node_modules" rule.
     */
    public void deconfigure() throws CoreException {
        // Remove the validation builder
        removeValidationBuilder();

        // Remove the exclude path patterns to the JSON Settings
        removeJSONValidatorExclusionPatterns();
    }

    /**
     * Mirrors the add path for the JSON validator only. It returns early if there is no validator
     * or no exclude group. Otherwise it saves the table even when no matching rule was found.
     */
    @SuppressWarnings("deprecation")
    private void removeJSONValidatorExclusionPatterns() {
        // Get the ValidatorTable for JSON
        Validator jsonValidator = ValManager.getDefault().getValidator(NodejsToolsConstants.JSON_VALIDATOR_ID, project);
        if (jsonValidator == null) {
            // Validator not available, nothing to do
            return;
        }

        ValidatorMutable validatorTable = new ValidatorMutable(jsonValidator);

        // Get JSON exclude FilterGroup
        FilterGroup excludeGroup = null;
        for (FilterGroup group : validatorTable.getGroups())
            if (group.isExclude()) {
                excludeGroup = group;
                break;
            }

        if (excludeGroup == null) {
            // No exclude groups, nothing to do
            return;
        }

        // Remove the rule for the "node_modules" folder
        for (FilterRule rule : excludeGroup.getRules())
            if (NODE_MODULES_FOLDER_PATTERN.equals(rule.getPattern())) {
                FilterGroup newExcludeGroup = FilterGroup.removeRule(excludeGroup, rule);
                // The group left after removal may have no rules; it still replaces the old group
                // rather than being dropped.
                validatorTable.replaceFilterGroup(excludeGroup, newExcludeGroup);
                break;
            }

        // Save the preference
        try {
            ProjectConfiguration pc = ConfigurationManager.getManager().getProjectConfiguration(project);
            ProjectPreferences pp = new ProjectPreferences(project, true, pc.isDisableAllValidation(), null);
            ValPrefManagerProject vpm = new ValPrefManagerProject(project);
            ValidatorMutable[] validatorTables = {validatorTable};
            vpm.savePreferences(pp, validatorTables);
        } catch (InvocationTargetException e) {
            NodejsToolsCorePlugin.logError("Error removing exclusion rules for JSON Validator on project " + project.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Rebuilds the build spec with every other command in its original order, so every occurrence
     * of the builder is dropped. The description is written back even when nothing was removed.
     */
    private void removeValidationBuilder() {
        List<ICommand> commandList = new ArrayList<ICommand>();
        try {
            IProjectDescription desc = project.getDescription();
            ICommand[] commands = desc.getBuildSpec();
            // keep every command except the validation builder
            for (ICommand command : commands) {
                if (!command.getBuilderName().equals(NodejsToolsConstants.VALIDATION_BUILDER_ID))
                    commandList.add(command);
            }
            desc.setBuildSpec(commandList.toArray(new ICommand[0]));
            project.setDescription(desc, new NullProgressMonitor());
        } catch (CoreException e) {
            NodejsToolsCorePlugin.logError("Error removing validation builder from project " + project.getName() + ": " + e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.core.resources.IProjectNature#getProject()
     */
    public IProject getProject() {
        return project;
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.core.resources.IProjectNature#setProject(org.eclipse.core.resources.IProject)
     */
    public void setProject(IProject project) {
        // Must be called before configure or deconfigure, since both read this field.
        this.project = project;
    }
}
