/*
 * Stand-in for JBuilder's XYConstraints (com.borland.jbcl.layout), which no registry serves: a
 * position and size for XYLayout, -1 meaning the preferred size, as NetBeans' AbsoluteConstraints.
 */
package com.borland.jbcl.layout;

import org.netbeans.lib.awtextra.AbsoluteConstraints;

public class XYConstraints extends AbsoluteConstraints {
  public XYConstraints(int x, int y, int width, int height) {
    super(x, y, width, height);
  }
}
