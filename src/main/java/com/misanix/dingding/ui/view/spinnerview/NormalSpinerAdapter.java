/*
 * Specializes the generic spinner adapter to String items and adds no behavior.
 */
package com.misanix.dingding.ui.view.spinnerview;

import android.content.Context;

/**
 * AbstractSpinerAdapter实现类，将字符集合显示在列表中
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String>{

	public NormalSpinerAdapter(Context context) {
		super(context);
	}
}
