package com.xy.common.xysdk.ui;

/**
 * Named by BaseControlActivity's instanceof check; nothing opens it, so it has no screen.
 */
public class XYForgetPWActivity extends BaseControlActivity {
}
