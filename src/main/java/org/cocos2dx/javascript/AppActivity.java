/*
 * An empty subclass: it behaves exactly as Cocos2dxActivity does.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
}
