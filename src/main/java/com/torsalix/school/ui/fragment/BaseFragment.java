package com.torsalix.school.ui.fragment;

import cn.quanelia.base.ui.ZWFragment;

/**
 * Base of the app's fragments.
 */
public abstract class BaseFragment extends ZWFragment {
}
