package org.obveria.activity;

public class MapActivityNew extends BaseActivity {
}
