package org.obveria.fragment;

/**
 * Empty subclass. It adds nothing to BaseFragment.
 */
public class EditPostFragment extends BaseFragment {
}
