/*
 * Ordered list of strings that can be walked from getFirst through repeated getNextAfter calls
 * until null ends the walk.
 */
package evrilio.talren.gui.graph;

import evrilio.common.List2;
import evrilio.common.SmartList;

public class DefaultMultiString
implements MultiString {
    private final List2<String> strings;
    
    public DefaultMultiString(String... strings){
        // Strings given here keep their order and come before any later added with addString.
        this.strings = new SmartList<>(strings);
    }
        
    public DefaultMultiString addString(String string){ 
        strings.add(string);
        return this; 
    }
    
    @Override
    public String getFirst(){ return strings.getFirst(); }

    @Override
    public String getNextAfter(String string){
        // For the strings "a" and "b", getNextAfter("a") gives "b", while getNextAfter("b") and
        // getNextAfter("c") both give null.
        int index = strings.indexOf2(string);
        if(index<0){ // element does not belong to this MultiString
            return null;
        }else if(index==strings.size()-1){ // element is last one
            return null;
        }
        return strings.get(index+1);
    }
}
