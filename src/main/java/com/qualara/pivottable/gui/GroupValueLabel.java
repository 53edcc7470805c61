/*
 * Accumulates values and labels for one group: values are joined with ";" in arrival order, while
 * each new label is prepended with a space. For example, adding ("a","X") then ("b","Y") gives
 * value "a;b" and label "Y X"; toString shows the label.
 */
package com.qualara.pivottable.gui;

/**
 * simple class to store the current label and all the values represented by the label.
 */
public class GroupValueLabel
{
    private String value;
    private String label; 
    
    public void addValueLabel(String value, String label)
    {
        if (this.value == null)
        {
            this.value = value;
        }
        else
        {
            this.value += ";" + value;
        }
        
        if (this.label == null)
        {
            this.label = label;
        }
        else
        {
            this.label = label + " " + this.label;
        }
    }
    
    /**
     * Prepends a label without adding a value.
     */
    public void addLabel(String label)
    {
        if (this.label == null)
        {
            this.label = label;
        }
        else
        {
            this.label = label + " " + this.label;
        }
    }
    
    public String getLabel()
    {
        return label;
    }
    
    public String getValue()
    {
        return value;
    }
    
    public String toString()
    {
        return label;
    }
}
