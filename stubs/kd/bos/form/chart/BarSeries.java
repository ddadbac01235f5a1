/* Stand-in of the host platform's bar chart series: keeps its name, colour, data and bar width, for running this module outside the host. */
package kd.bos.form.chart;

public class BarSeries {
    private final String name;
    private String color;
    private Number[] data;
    private String barWidth;

    public BarSeries(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Number[] getData() {
        return data;
    }

    public void setData(Number[] data) {
        this.data = data;
    }

    public void setBarWidth(String barWidth) {
        this.barWidth = barWidth;
    }
}
