package org.dalrodex.core;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 默认的首页
 */
@WebServlet(
	name = "readmeServlet", 
	urlPatterns = {"/readme","/data/*","/temp/*"}, 
	loadOnStartup = 1
)
public class Readme extends HttpServlet{
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException { 
        forward(request,response);
    }
   
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {  
        forward(request,response);  
    } 
    
    // The request encoding only affects parameters that are read after it is set; this page reads
    // none.
    public void forward(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        request.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setCharacterEncoding("utf-8");
		request.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();
		out.println("<html><head><link rel=\"icon\" href=\"data:image/png;base64,");
		out.print(About.getBase64Icon());
		out.print("\" type=\"image/x-icon\"/>");
		out.print("<title>");
		out.print(About.name);
		out.print(" Version ");
		out.print(About.version);
		out.print("</title>");
		out.print("</head><body><table><td><img src=\"data:image/png;base64,");
		out.println(About.getBase64Logo());
		out.println("\"/></td><td>");
		// Only "\r\n" pairs become <br/>; a lone "\n" stays in the text and shows as a space in
		// HTML.
		out.println(About.info().replace("\r\n","<br/>"));
		out.println("</td></table></body></html>");
		out.flush();
		// Closing the writer ends the response.
		out.close();
		out = null;
    }
}
