/*
 * Serializable pair of workflow signature and screen id, so it can travel as an Intent extra and
 * let the receiving activity tell which workflow and screen started it.
 */
package com.valtarel.remote.ui.common.base;

import com.valtarel.remote.utils.Precondition;

import java.io.Serializable;

/**
 * An identifier for a workflow activity.
 *
 */
public class WorkflowIdent implements Serializable {
    
    /** serial version UID */
    private static final long serialVersionUID = 106314852626836631L;
    private final String workflowSignature;
    private final Integer screenId;
    
    public WorkflowIdent(String workflowSignature, Integer screenId) {
        // Both values are required; Precondition.fail is called when either is null.
        if (workflowSignature == null || screenId == null) {
            Precondition.fail("Workflow signature or screen id is null!");
        }
        this.workflowSignature = workflowSignature;
        this.screenId = screenId;
    }

    public String getWorkflowSignature() {
        return workflowSignature;
    }

    public Integer getScreenId() {
        return screenId;
    }
}
