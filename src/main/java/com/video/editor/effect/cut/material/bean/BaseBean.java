/*
 * Serializable base for material items, holding an icon file name and a display name through plain
 * getters and setters; both material adapters bound their item type by it.
 */
package com.video.editor.effect.cut.material.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    public String iconFileName;
    public String name;

    public String getIconFileName() {
        return iconFileName;
    }

    public String getName() {
        return name;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public void setName(String name) {
        this.name = name;
    }
}
