/*
 * Shows the guide layout with no behaviour of its own and is marked deprecated.
 */
package com.calnotro.facai.activity;

import cn.jsetime.android.R;

import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;

@Deprecated
@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {
}
