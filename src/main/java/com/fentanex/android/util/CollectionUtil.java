/*
 * Static helpers for a null-or-empty map check, finding a model's position in a list by id, and
 * lookups in Integer-keyed string maps.
 */
package com.fentanex.android.util;

import com.fentanex.android.model.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class CollectionUtil {

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static int atListModelPosition(ArrayList<BaseModel> modelList,BaseModel model){
		int position =0;
        // Linear search by id. It returns the index of the first model whose id equals model's id,
        // or -1 when none match, the list is null or empty, or model is null.
        if(modelList!=null   && modelList.size()>0 && model!=null){
        	for(BaseModel tempModel:modelList){
            	if(!(tempModel.getId().equals(model.getId()))){
                	position++;
                	}else{
            		return position;
                		}
            	}
            }
        return  -1;	
	}
	public static boolean isALLItemNUllCheck(HashMap<Integer,String> hashmap){
			// Only keys 0 to size-1 are checked, so other keys are ignored; an empty map returns
			// true.
			for(int i=0;i<hashmap.size();i++){
				if(StringUtil.hasLength(hashmap.get(i))){
					return false;
				}
			}	
		return true;			
	}
     public static Integer  keyString(HashMap<Integer,String>  map,Object o){
    	 Iterator<Integer>  it= map.keySet().iterator();
    	 Integer key;
    	 // Returns the first key, in the HashMap's iteration order, whose non-null value equals o,
    	 // or null when there is none.
    	 while(it.hasNext()){
    		 key=it.next();
        		 if( map.get(key)!=null &&  map.get(key).equals(o)){
        			 return  key;
        		 }
    	 }
		return  null;	 
     }
}
