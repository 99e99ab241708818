/*
 * Holds an error code and a list of sport tag groups, each with a description, a tagNames string
 * and a list of selectable tags. Each selectable tag has a name and a checked flag, both writable,
 * so selection state lives on these objects.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class SportsTagWrapper implements Serializable {
    private int errCode;
    private List<SportsTagEntity> obj;

    public int getErrCode() {
        return errCode;
    }

    public List<SportsTagEntity> getObj() {
        return obj;
    }

    public class SportsTagEntity implements Serializable {
        private String description;
        /**
         * One String kept apart from tagSelect; nothing here keeps the two in step.
         */
        private String tagNames;
        private List<SportsTagSelect> tagSelect;

        public String getDescription() {
            return description;
        }

        public String getTagNames() {
            return tagNames;
        }

        public List<SportsTagSelect> getTagSelect() {
            return tagSelect;
        }

        /**
         * Replaces the whole selectable list reference rather than editing entries in place.
         */
        public void setTagSelect(List<SportsTagSelect> tagSelect) {
            this.tagSelect = tagSelect;
        }
    }

    public class SportsTagSelect implements Serializable {
        private String name;
        private boolean checked;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isChecked() {
            return checked;
        }

        /**
         * checked defaults to false, so tags start unselected unless the reply or a caller sets
         * them.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
