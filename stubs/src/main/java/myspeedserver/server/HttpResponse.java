// Stand-in for MySpeed Server's HttpResponse: what a plug-in answers to a request.
package myspeedserver.server;

public class HttpResponse
{
    public int bytesWritten;
    public int status;
    public String contentType;
    public String body;

    public HttpResponse()
    {
    }

    public HttpResponse(int status)
    {
        this.status = status;
    }

    public HttpResponse(int status, String contentType, String body)
    {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }
}
