/*
 * Lists the measured metrics, each with a display name, a unit, a numeric factor and an aggregated
 * flag; the annotation makes Jackson write each constant as a JSON object of its getter values
 * instead of a bare constant name.
 */
package de.syvevex.commons.model.results;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum Metric {
    // Transaction Metrics
    TRANSACTION_RESPONSETIME("Response Time", "ms", 1000, false),
    TRANSACTION_HEAP_DEMAND("Heap Demand", "MBytes", 1, false),
    TRANSACTION_CPU_DEMAND("CPU Demand", "ms", 1000, false),
    /**
     * The factor is computed in double as 1d / 60d, about 0.016667; written as 1 / 60 it would be
     * integer division and give 0.
     */
    TRANSACTION_THROUGHPUT("Throughput per minute", "m", 1d / 60d, true),
    TRANSACTION_SUCCESSRATE("Transaction success rate", "%", 0.01, true),
    TOTAL_TRANSACTION_COUNT("Total transaction count", "", 1, false),

    // Measurement Metrics
    MEASUREMENT_RESPONSETIME("Response Time", "ms", 0.000001, false),
    MEASUREMENT_HEAP_DEMAND("Heap Demand", "bytes", 1, false),
    MEASUREMENT_CPU_DEMAND("CPU Demand", "ms", 0.000001, false),
    MEASUREMENT_READ_DEMAND("HDD Read Demand", "bytes", 1, false),
    MEASUREMENT_WRITE_DEMAND("HDD Write Demand", "bytes", 1, false),
    MEASUREMENT_NET_IN_DEMAND("Network Inbound Demand", "bytes", 1, false),
    MEASUREMENT_NET_OUT_DEMAND("Network Outbound Demand", "bytes", 1, false),
    
    // Method Level Metrics
    METHOD_RESPONSETIME("Response Time", "ms", 1000, false),
    METHOD_HEAP_DEMAND("Heap Demand", "MBytes", 1, false),
    METHOD_CPU_DEMAND("CPU Demand", "ms", 1000, false),

    // Total Information
    TOTAL_MEMORY_DEMAND_PER_APPLICATION("Total memory demand per application", "MBytes", 1, true),
    CPU("CPU Utilization", "%", 100, true),
    HEAP("Heap Utilization", "%", 1, false),
    DISK("Disk Utilization", "%", 100, true);

    private String name;
    private String unit;
    private double factor;
    private boolean aggregated;

    /**
     * The fields are assigned only here and have no setters, so each constant's name, unit, factor
     * and flag stay fixed.
     */
    Metric(String name, String unit, double factor, boolean aggregated) {
        this.name = name;
        this.unit = unit;
        this.factor = factor;
        this.aggregated = aggregated;
    }

    /**
     * Returns the display name, not the constant's name(); several constants share one, such as
     * "Response Time", so it cannot identify a metric on its own.
     */
    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public double getFactor() {
        return factor;
    }

    public boolean isAggregated() {
        return aggregated;
    }

    /**
     * Returns the enum's default toString, which is the constant name, for example "HEAP" where
     * getName gives "Heap Utilization".
     */
    public String getValue() {
        return toString();
    }
}
