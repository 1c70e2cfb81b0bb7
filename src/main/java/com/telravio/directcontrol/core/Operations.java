package com.telravio.directcontrol.core;

import java.util.List;

/**
 * Bean that Jackson maps the MDM server's command list to: {"operations": [...]}.
 */
public class Operations {
    private List<Operation> operations;

    public List<Operation> getOperations() {
        return this.operations;
    }

    public void setOperations(List<Operation> value) {
        this.operations = value;
    }
}
