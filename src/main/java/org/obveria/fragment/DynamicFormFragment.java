package org.obveria.fragment;

public class DynamicFormFragment extends BaseFragment {
}
