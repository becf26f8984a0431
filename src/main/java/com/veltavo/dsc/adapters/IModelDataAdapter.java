/*
 * Lets a loader push its result into any adapter; the list is raw, so implementations cast its
 * elements themselves.
 */
package com.veltavo.dsc.adapters;

import java.util.List;

/** Receives the list that a ModelDataProvider loads. */
public interface IModelDataAdapter
{
	void setModelList(List modelList);
}
