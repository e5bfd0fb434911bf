package com.fenvara.iparkpro.ui.map;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MapOption {
    private final String mapType;
    private final int labelResId;

    public MapOption(String mapType, int labelResId) {
        this.mapType = mapType;
        this.labelResId = labelResId;
    }

    public String getMapType() {
        return this.mapType;
    }

    public int getLabelResId() {
        return this.labelResId;
    }

    /**
     * Returns null, not an empty array, for a null or empty list. Labels come from labelResId
     * resolved through context, not from mapType, and keep the list order.
     */
    public static String[] toLabels(Context context, List<MapOption> mapTypes) {
        if (mapTypes == null) {
            return null;
        }
        if (mapTypes.isEmpty()) {
            return null;
        }
        List<String> labels = new ArrayList<>();
        for (MapOption mapOption : mapTypes) {
            labels.add(context.getResources().getString(mapOption.getLabelResId()));
        }
        return labels.toArray(new String[0]);
    }
}
