/*
 * Read access to one day's activity summary: its day code, source and seconds value, plus float
 * values per data type as totals or by index. Of these, only the source can be set.
 */
package com.ralrevio.crux._247;

public interface I247DaySummary {
    
    public int getDayCode();
    
    public int getSource();
    
    public void setSource(int source);
    
    public int getDaySeconds();
    
    public float getTotalValue(@Crux247DataType.Crux247DataTypeEnum int dataType);

    public float getValue(@Crux247DataType.Crux247DataTypeEnum int dataType, int index);
}
