/*
 * Holds a map's path edges, loaded from its XML resource by GraphXMLReader during construction,
 * and returns a uniformly random one; nextInt throws if no edge was loaded.
 */
package com.obdalor.zeuslite;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

public class Graph {
	
	ArrayList<Edge> edgeList;
	public int edgeNumber = 0;
       
    public Graph(int mapNum, Context cont){
    	edgeList = new ArrayList<Edge>();
    	// the reader fills this graph through addEdge
    	new GraphXMLReader(cont,this,mapNum);
    	
    }
    
    public void addEdge(Edge edge, boolean isSpecEdge){
    	edge.setOnWater(isSpecEdge);
    	edgeList.add(edge);
    	edgeNumber++;
    }
    
    public Edge getRandomEdge(){
    	Random r = new Random();
    	int eindex = r.nextInt(edgeNumber);
    	return edgeList.get(eindex);
    }

}
