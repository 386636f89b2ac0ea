/*
 * Console printing helpers: printObj splits long strings into 1000-character pieces, and pringMap
 * prints each key and then its value through printObj.
 */
package com.lordefen.sdk;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Utils {

	public static void printInt(int value){
		System.out.println("int value = " + value);
	}
	
	
	public static void printObj(Object obj){
		int count = 1000;
		String inS = obj.toString();
		if(inS.length()>count){
			int len = inS.length()/count;
			for(int i=0;i<len;i++){
				printObj(inS.substring(i*count, i*count+count));
			}
			// Prints what remains after the full chunks, e.g. 500 characters out of 2500; exactly
			// 2000 leaves an empty remainder and prints a blank line.
			printObj(inS.substring(inS.length()/count *count, inS.length()));
		}else{
			System.out.println(obj);
		}
	}
	public static void pringMap(Map map){
		Set<Object> set = map.keySet();
		for (Iterator<Object> iterator = set.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			printObj(object);
			printObj(map.get(object));
		}
	}
}
