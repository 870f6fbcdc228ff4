/*
 * Exported, serializable contract by which a plugin supplies its init tasks.
 */
package com.qualator.framework.init;

import com.qualator.framework.annotation.Export;

import java.io.Serializable;
import java.util.List;

@Export
public interface IPluginInit extends Serializable {

    List<InitTask> getInitTaskList();
}
