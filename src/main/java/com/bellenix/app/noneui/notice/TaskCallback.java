/*
 * Implemented by the task loaders, which each start their detail request for a handler and token.
 */
package com.bellenix.app.noneui.notice;

import android.os.Handler;

interface TaskCallback
{
	void load(Handler h, int token);
}
