/*
 * Computes the row offset and a sliding window of page links for a paged list, returned as a map
 * or as a JSON string. setCount must be called before getInfo or getInfoJson. Both of those clamp
 * the stored page to the page total, so a count of 0 leaves page at 0.
 */
package org.dalrodex.utils;

import java.util.HashMap;

public class Page {
    private  int count = 0;
    private  int page = 0;
    private  int pagenum = 0;
    private  int pages = 0;
    private  int displaypages = 10;
    private  int pos = 0;

    public Page(int page, int pagenum){
    	this.page = page<1 ? 1 : page;
        this.pagenum = pagenum;
        // pos uses the raw argument, so page 0 or below gives a negative offset that the next line
        // raises to 0; page 3 at 20 per page gives 40.
        this.pos = (page-1)*pagenum;
        this.pos = this.pos<0 ? 0:this.pos;
    }

    public void setCount(int count) {
    	this.count = count;
    	// Float division rounds partial pages up: 25 rows at 10 per page give ceil(2.5) = 3.
    	pages = (int) Math.ceil( (float)count/ (float)pagenum);
    }
    
    public void setDisplayPages( int num ) {
    	displaypages = num;
    }
    
    public int getPos() {
    	return pos;
    }
    
    public HashMap<String, Integer> getInfo(){
    	if(page>pages) page = pages;
        HashMap<String, Integer> res = new HashMap<String, Integer>();
        res.put("count",count);
        res.put("pages",pages);
        res.put("page",page);
        res.put("pagenum",pagenum);
        int s=0;
        int e=0;
        res.put("pos",pos);
        
        // The window of displaypages links is centred on page and then shifted to fit. With 10
        // links and 20 pages, page 7 gives s 3 and e 12, while page 19 gives s 15, capped to 11,
        // and e 20. With 4 pages, s is raised to 1 and e is cut to 4.
        s = page -  (int) Math.ceil((float)displaypages/2) + 1;
        s = s > (pages - displaypages + 1) ? (pages - displaypages + 1) : s;
        s = s<1 ? 1:s;
        
        e = s - 1 + displaypages;
        e = e > pages ? pages : e;
        
        res.put("s",s);
        res.put("e",e);
        // A 0 in pre or next means there is no previous or next page.
        res.put("pre",(page>1 ? page-1 : 0) );
        res.put("next",(page<pages ? page+1 : 0) );
    	return res;
    }
    
    public String getInfoJson(){
    	StringBuilder res = new StringBuilder("{");
    	if(page>pages) page = pages;
        res.append("\"count\":").append(count);
        res.append(",\"pages\":").append(pages);
        res.append(",\"page\":").append(page);
        res.append(",\"pagenum\":").append(pagenum);
        int s=0;
        int e=0;
        res.append(",\"pos\":").append(pos);
        
        // This uses the same window rule and keys as getInfo, written as JSON numbers.
        s = page -  (int) Math.ceil((float)displaypages/2) + 1;
        s = s > (pages - displaypages + 1) ? (pages - displaypages + 1) : s;
        s = s<1 ? 1:s;
        
        e = s - 1 + displaypages;
        e = e > pages ? pages : e;
        
        res.append(",\"s\":").append(s);
        res.append(",\"e\":").append(e);
        res.append(",\"pre\":").append( (page>1 ? page-1 : 0) );
        res.append(",\"next\":").append( (page< pages ? page+1 : 0) );
        res.append("}");
    	return res.toString();
    }
    
}
