/*
 * Stand-in for JBuilder's XYLayout (com.borland.jbcl.layout), which no registry serves. The layout
 * work is handed on to NetBeans' AbsoluteLayout; setWidth and setHeight give the container's
 * preferred size.
 */
package com.borland.jbcl.layout;

import java.awt.Container;
import java.awt.Dimension;

import org.netbeans.lib.awtextra.AbsoluteLayout;

public class XYLayout extends AbsoluteLayout {
  private int width, height;

  public void setWidth(int width) { this.width = width; }

  public void setHeight(int height) { this.height = height; }

  public Dimension preferredLayoutSize(Container parent) {
    Dimension d = super.preferredLayoutSize(parent);
    if (width > 0) d.width = width;
    if (height > 0) d.height = height;
    return d;
  }
}
