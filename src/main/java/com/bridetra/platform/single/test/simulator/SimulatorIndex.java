/*
 * Lists the json and jset assets in simulator/HttpSimulator once, at construction, and lets
 * callers find them by parts of their names. Each base name is split on "_" into parts, so
 * "133_RESPONSE.json" gives "133" and "RESPONSE". matches compares a key with each part, either
 * exactly or, in MODE_CONTAINS, as a substring. filter narrows a working set in place and returns
 * this for chaining, while takeFiltered and takeFirst hand that set out and reset it. findFirst
 * always searches every listed file and ignores the filter.
 */
package com.bridetra.platform.single.test.simulator;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * 模拟器索引文件
 */
public class SimulatorIndex {

    public static final int MODE_EXACT = 0;
    public static final int MODE_CONTAINS = 1;

    /**
     * The directory is read only by loadFiles in the constructor, so setBaseDir afterwards does
     * not change the listed files.
     */
    private String baseDir = "simulator/HttpSimulator";
    private HashSet<String> extensions = new HashSet<String>();
    private AssetManager assets = null;
    /**
     * Stays null when no asset with an accepted extension is listed.
     */
    private Set<SimulatorFile> files = null;
    private Set<SimulatorFile> filtered = null;
    /**
     * SimulatorFile is an inner class, so every matches call reads this current mode.
     */
    private int matchMode = MODE_EXACT;

    public class SimulatorEntry {

    }

    public SimulatorIndex(AssetManager asset) {
        extensions.add("json");
        extensions.add("jset");
        this.assets = asset;
        loadFiles();
    }

    private void loadFiles() {
        try {
            String[] list = assets.list(baseDir);

            String extension = null;
            for (String name : list) {
                // The text after the last dot, lowercased, so "A.JSON" is accepted. A name with no
                // dot is compared whole.
                extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                if (!extensions.contains(extension)) {
                    continue;
                }
                SimulatorFile file = new SimulatorFile();
                file.fileName = name;
                file.baseName = name.substring(0, name.lastIndexOf("."));
                file.extension = extension;
                file.parts = file.baseName.split(AssetResponseSource.SEPARATOR);

                if (files == null) {
                    files = new HashSet<SimulatorFile>();
                }
                files.add(file);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setBaseDir(String dir) {
        baseDir = dir;
    }

    public SimulatorFile findFirst(String key) {
        // HashSet order is unspecified, so "first" means whichever matching file the iteration
        // reaches first.
        for (SimulatorFile file : files) {
            if (file.matches(key)) {
                return file.copy();
            }
        }
        return null;
    }

    public SimulatorIndex filter(String key) {
        Set<SimulatorFile> temp = new HashSet<SimulatorFile>();

        if (filtered == null) {
            // The first filter after a reset starts from a copy of all files.
            filtered = new HashSet<SimulatorFile>(files);
        }

        for (SimulatorFile file : filtered) {
            if (file.matches(key)) {
                temp.add(file);
            }
        }
        // A key that matches nothing leaves the working set unchanged rather than emptying it.
        if (!temp.isEmpty()) {
            filtered = temp;
        }
        return this;
    }

    public Set<SimulatorFile> takeFiltered() {
        Set<SimulatorFile> data = null;
        if (this.filtered != null) {
            data = this.filtered;
            // Handing the set out clears it, so the next filter starts again from all files.
            this.filtered = null;
        }
        return data;
    }

    public SimulatorFile takeFirst() {
        SimulatorFile file = null;
        if (filtered != null) {
            // Takes any one element, since HashSet has no order.
            file = filtered.iterator().next().copy();
            filtered = null;
        }
        return file;
    }

    public SimulatorIndex setMatchMode(int mode) {
        // Modes other than MODE_EXACT and MODE_CONTAINS are ignored, and the current mode is kept.
        switch (mode) {
            case MODE_EXACT:
            case MODE_CONTAINS:
                this.matchMode = mode;
                break;
        }
        return this;
    }

    public class SimulatorFile {
        public String baseName;
        public String fileName;
        public String extension;
        String[] parts;
        SimulatorEntry entry;

        /**
         * A file whose parts is null never matches, and that includes every copy made by copy().
         */
        boolean matches(String key) {
            boolean matches = false;
            if (parts != null) {

                for (int i = 0; i < parts.length; i++) {

                    if (matchMode == MODE_EXACT) {
                        if (parts[i].equals(key)) {
                            matches = true;
                            break;
                        }
                    } else if (MODE_CONTAINS == matchMode) {

                        if (parts[i].contains(key)) {
                            matches = true;
                            break;
                        }
                    }

                }
            }

            return matches;
        }

        /**
         * parts and entry are not carried over to the copy, only the three name strings.
         */
        SimulatorFile copy() {
            SimulatorFile file = new SimulatorFile();
            file.baseName = baseName;
            file.extension = extension;
            file.fileName = fileName;
            return file;
        }

    }

}
