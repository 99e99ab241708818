/*
 * Empty activity that only inherits BaseFragmentActivity's behaviour.
 */
package com.norlevex.wistomapp.ui;

import com.norlevex.wistomapp.BaseFragmentActivity;

public class VideoPlayActivity1 extends BaseFragmentActivity {
}
