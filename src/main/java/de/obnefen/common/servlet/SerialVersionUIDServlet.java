/*
 * Produces a Java serialVersionUID declaration for a named class, either over HTTP for local
 * requests or from the command line. Both doGet and main go through
 * getSerialVersionUIDDeclaration, which loads the class and asks ObjectStreamClass for its
 * declared or computed UID.
 */
package de.obnefen.common.servlet;

import de.obnefen.common.util.ClassUtil;

import java.io.IOException;
import java.io.ObjectStreamClass;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet prints out the serialVersionUID declaration for a 
 * class.
 */
public class SerialVersionUIDServlet  extends HttpServlet
{
	protected void doGet(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException
	{
		// Only requests from the IPv4 loopback address are served. Any other address, including an
		// IPv6 loopback form, gets status 403 with no body.
		if (!request.getRemoteAddr().equals("127.0.0.1"))
		{
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		String className = request.getParameter("class");
		if (className == null)
		{
			printResult(response, "Usage: GET context/servlet?class=classname");
			return;
		}
		
		try
		{
			printResult(response, getSerialVersionUIDDeclaration(className));
		}
		catch(ClassNotFoundException cnfex)
		{
			response.setContentType("text/plain");
			// For a class that is missing or not Serializable, the stack trace is written as plain
			// text instead of a result line.
			cnfex.printStackTrace(response.getWriter());
		}
	}
	
	private void printResult(HttpServletResponse response, String s) throws IOException
	{
		response.setContentType("text/plain");
		ServletOutputStream out = response.getOutputStream();
		out.println(s);
		out.close();
	}
	
	/**
	 * Prints the declaration for the first argument. Any failure, including
	 * ClassNotFoundException, only prints a stack trace.
	 */
	public static void main(String[] args)
	{
		if (args.length == 0)
		{
			System.out.println("Usage: SerialVersionUIDServlet classname");
			return;
		}
		
		try
		{
			SerialVersionUIDServlet servlet = new SerialVersionUIDServlet();
			System.out.println(servlet.getSerialVersionUIDDeclaration(args[0]));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public String getSerialVersionUIDDeclaration(String className) throws ClassNotFoundException
	{
		// Use ClassUtil to load the class:
		Class clazz = ClassUtil.instance().classForName(className);
		// The class must implement Serializable. lookup returns null otherwise, which is reported
		// like a class that is not found.
		ObjectStreamClass objectStreamClass = ObjectStreamClass.lookup(clazz);
		if (objectStreamClass == null)
		{
			throw new ClassNotFoundException(className + " does not implement java.io.Serializable");
		}
		long serialVersionUID = objectStreamClass.getSerialVersionUID();
		// For example, a UID of 42 yields "private static final long serialVersionUID = 42L;",
		// ready to paste into source.
		return "private static final long serialVersionUID = " + serialVersionUID + "L;";
	}
}
