// Stand-in for KJFrame's SupportFragment: only used as a field type.
package org.kymjs.kjframe.ui;

import androidx.fragment.app.Fragment;

/**
 * Empty here, unlike KJFrame's SupportFragment, which has the same inflate, bind and init hooks as
 * KJFragment.
 */
public abstract class SupportFragment extends Fragment {
}
