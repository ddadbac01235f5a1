/* Stand-in of the host platform's bar chart control: keeps the axes, series, tooltip settings and function paths set on it, for running this module outside the host. */
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class BarChart extends Control {
    private final List<Axis> xAxes = new ArrayList<>();
    private final List<Axis> yAxes = new ArrayList<>();
    private final List<BarSeries> series = new ArrayList<>();
    private final Map<String, Object> tooltip = new LinkedHashMap<>();
    private final List<List<?>> funcPaths = new ArrayList<>();
    private boolean showTooltip;
    private boolean merge = true;
    private int refreshCount;

    /** Drops the axes, series, tooltip settings and function paths set so far. */
    public void clearData() {
        xAxes.clear();
        yAxes.clear();
        series.clear();
        tooltip.clear();
        funcPaths.clear();
    }

    public Axis createXAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        xAxes.add(axis);
        return axis;
    }

    public Axis createYAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        yAxes.add(axis);
        return axis;
    }

    public BarSeries createSeries(String name) {
        BarSeries barSeries = new BarSeries(name);
        series.add(barSeries);
        return barSeries;
    }

    public void addTooltip(String key, Object value) {
        tooltip.put(key, value);
    }

    public void addFuncPath(List<?> path) {
        funcPaths.add(path);
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
    }

    /** Counts the refreshes asked for. */
    public void refresh() {
        refreshCount++;
    }

    public List<Axis> getXAxes() {
        return xAxes;
    }

    public List<Axis> getYAxes() {
        return yAxes;
    }

    public List<BarSeries> getSeries() {
        return series;
    }

    /** The tooltip value set under key, or null. */
    public Object getTooltip(String key) {
        return tooltip.get(key);
    }

    public boolean isMerge() {
        return merge;
    }
}
