/*
 * Groups three lists, styles, engineer_stage and house_types, all of the same nested entry type
 * with an id, a name and an icon.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

public class AppGuiListBean {
    /**
     * Each list stays null until its setter runs, so readers must check for null as well as empty.
     */
    private List<EngineerStageBean> styles;
    private List<EngineerStageBean> engineer_stage;
    private List<EngineerStageBean> house_types;

    public List<EngineerStageBean> getStyles() {
        return styles;
    }

    public void setStyles(List<EngineerStageBean> styles) {
        this.styles = styles;
    }

    public List<EngineerStageBean> getEngineer_stage() {
        return engineer_stage;
    }

    public void setEngineer_stage(List<EngineerStageBean> engineer_stage) {
        this.engineer_stage = engineer_stage;
    }

    public List<EngineerStageBean> getHouse_types() {
        return house_types;
    }

    public void setHouse_types(List<EngineerStageBean> house_types) {
        this.house_types = house_types;
    }

    /**
     * Static nested class, so entries can be built without an AppGuiListBean; all three fields are
     * strings, id included.
     */
    public static class EngineerStageBean {
        private String id;
        private String name;
        private String icon;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
