// Stand-in for China Mobile's music billing SDK (see Billing).
package com.cmsc.cmmusic.common;

public interface CMMusicCallback<T> {
	void operationResult(T result);
}
