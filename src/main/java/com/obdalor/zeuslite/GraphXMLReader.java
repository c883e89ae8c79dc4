/*
 * Fills the given Graph from the XML resource picked by map number. A pull-parser loop sets and
 * clears flags on start and end tags, so each text node is read as a point coordinate or as an
 * edge endpoint number. Each closing point tag appends a Point, and each closing edge tag builds
 * an Edge from two 1-based point numbers and adds it. On the DOCK map, edges touching a fixed set
 * of point numbers are flagged as on water. Points must come before edges in the file, and the
 * parser is closed in finally.
 */
package com.obdalor.zeuslite;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;

public class GraphXMLReader{

	XmlPullParser parser;
	Graph graph;
	
	public GraphXMLReader(Context cont,Graph g,int mapNum){
		
		graph = g;
		
		if(mapNum == Map.BRIDGE)parser = cont.getResources().getXml(R.xml.bridge);
		else if(mapNum == Map.BUS_STOP)parser = cont.getResources().getXml(R.xml.busstop);
		else if(mapNum == Map.FARM)parser = cont.getResources().getXml(R.xml.farm);
		else if(mapNum == Map.MILITARY_FIELD)parser = cont.getResources().getXml(R.xml.military);
		else if(mapNum == Map.PARK)parser = cont.getResources().getXml(R.xml.park);
		else if(mapNum == Map.TOWN)parser = cont.getResources().getXml(R.xml.town);
		else if(mapNum == Map.DOCK)parser = cont.getResources().getXml(R.xml.dock);
		else if(mapNum == Map.SUMMIT)parser = cont.getResources().getXml(R.xml.ski);
		else if(mapNum == Map.FOREST)parser = cont.getResources().getXml(R.xml.forest);
		else{
			// Unknown map numbers fall back to the military layout.
			parser = cont.getResources().getXml(R.xml.military);
		}
		// Flags record which element encloses the current text; x, y and the two endpoint numbers
		// keep their last parsed value, so a tag without text reuses it.
		boolean pointsOn = false, edgeOn= false, beginPointOn = false, ePointOn = false, xOn = false, yOn = false;
			int x= 0, y= 0, bpointnum=0, epointnum=0;
			
			// Point numbers, 1-based as in the file, whose edges count as on water on DOCK.
			HashSet<Integer> waterpoints = new HashSet<Integer>(8);
			waterpoints.add(1);
			waterpoints.add(2);
			waterpoints.add(3);
			waterpoints.add(4);
			waterpoints.add(5);
			waterpoints.add(6);
			waterpoints.add(24);
			waterpoints.add(23);
    		
			int eventType;
    		ArrayList<Point> Points = new ArrayList<Point>();
		try {
			eventType = parser.getEventType();
			do{          
		           // Calling next before the first check skips the start-of-document event.
		           parser.next();
		           eventType = parser.getEventType();
		           if(eventType == XmlPullParser.TEXT){
		                  // Text that is not an integer is logged and skipped, leaving the earlier
		                  // value in place.
		                  try{
		                        String s = (parser.getText());
		                        // Inside a points section edge endpoints are never set, even if
		                        // bpoint or epoint is open.
		                        if(pointsOn){
		                               if(xOn)x=Integer.parseInt(s);
		                               if(yOn)y=Integer.parseInt(s);
		                        }
		                       else if(edgeOn){
		                               if(beginPointOn){
		                                     bpointnum = Integer.parseInt(s);
		                                     
		                               }
		                               if(ePointOn){
		                                     epointnum=Integer.parseInt(s);
		                                    
		                               }
		                       }
		                  }
		                  catch(Exception e){
		                     Log.e("hiba",e.toString());
		                  }
		           }else if(eventType == XmlPullParser.START_TAG){
		           		String strName = parser.getName();
		           		if(strName.compareTo("points")==0){
		           			pointsOn = true;
		           		}else if(strName.compareTo("edges")==0){
		           			edgeOn = true;
		           		}else if(strName.compareTo("edge")==0){
		           		
		           		}
		           		else if(strName.compareTo("point")==0){
		           		
		           		}
		           		else if(strName.compareTo("bpoint")==0){
		           			beginPointOn = true;		           		
		           		}
		           		else if(strName.compareTo("epoint")==0){
		           			ePointOn = true;
		           		}else if(strName.compareTo("x")==0){
		           			xOn = true;
		           		}else if(strName.compareTo("y")==0){
		           			yOn=true;
		           		}
		           }else if (eventType == XmlPullParser.END_TAG){
		        	   String strName = parser.getName();
		        	   		if(strName.compareTo("points")==0){
		        	   			pointsOn=false;
		        	   		}else if(strName.compareTo("point")==0){
		        	   			// Points are stored in document order, so point n is read back as
		        	   			// Points.get(n - 1).
		        	   			if(pointsOn)Points.add(new Point(x,y));
		        	   		}else if(strName.compareTo("edges")==0){
		        	   			edgeOn = false;
		        	   		}else if(strName.compareTo("edge")==0){
		        	   			// Example: bpoint 3 and epoint 5 give Points.get(2) and
		        	   			// Points.get(4); a number out of range throws, which the outer
		        	   			// catch turns into the end of parsing.
		        	   			Edge actEdge = new Edge(Points.get(bpointnum-1),Points.get(epointnum-1));
		        	   			boolean isSpecEdge = false;
		        	   			
		        	   			// On DOCK an edge 6 to 10 is on water because 6 is in the set; on
		        	   			// other maps no edge is.
		        	   			if((waterpoints.contains(bpointnum) || waterpoints.contains(epointnum)) && mapNum == Map.DOCK){
		        	   				isSpecEdge =true;
		        	   			
		        	   			}
		        	   			// An edge closed outside an edges section is built but dropped.
		        	   			if(edgeOn)graph.addEdge(actEdge,isSpecEdge);	
		        	   		}
		        	   		else if(strName.compareTo("bpoint")==0){
		        	   			beginPointOn = false;
		        	   		}
		        	   		else if(strName.compareTo("epoint")==0){
		        	   			ePointOn = false;
		        	   		}else if(strName.compareTo("x")==0){
		        	   			xOn = false;
		        	   		}else if(strName.compareTo("y")==0){
		        	   			yOn=false;
		        	   		}
		                   }
		             }
		             while(eventType != XmlPullParser.END_DOCUMENT); 
		} catch (Exception e) {
			// Any failure stops reading; the graph keeps the edges added so far.
			Log.e("a",e.getMessage());
		} finally {
			((XmlResourceParser) parser).close();
		}
	
		
	}
}
