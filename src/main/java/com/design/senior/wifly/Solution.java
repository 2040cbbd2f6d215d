/*
 * Parses one US-formatted number per line from a stream into a fixed array of 91*91 = 8281
 * doubles, which are then read back by index.
 */
package com.design.senior.wifly;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Reads solution values, one per line, from a stream.
 */
public class Solution {
	
	private final double[] Values;
	
	public Solution(InputStream ips){
		Values = new double[91*91];
		
		initialize(ips);
	}
	public double getSolutionValue(int i){
		return Values[i];
	}
	
	private void initialize(InputStream ips){
		
		// Any failure is caught and printed, and the values read so far are kept. This includes a
		// null stream, an unparsable line, or an 8282nd line, which overruns the array. Entries
		// not yet reached stay 0.
		try {
		    InputStreamReader ipsr = new InputStreamReader(ips);
		    BufferedReader br = new BufferedReader(ipsr);
		    String line; 
		    int point = 0;
		    NumberFormat fmt = NumberFormat.getNumberInstance(Locale.US);
		    while (( line = br.readLine()) != null) {
		      Values[point] = fmt.parse(line).doubleValue();
		      point++;
		    }
		    br.close();
		}catch (Exception e){
		 System.out.println(e.toString());
		}
	}
}
