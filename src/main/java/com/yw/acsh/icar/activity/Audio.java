/*
 * An empty screen that takes its registration with Application from BActivity.
 */
package com.yw.acsh.icar.activity;

public class Audio extends BActivity {
}
