/*
 * Holds a request code, its argument array and a target Display. code and args are read only
 * through the static getters getCode and getArgs.
 */
package vn.com.garvador.bigone2;

public final class NavRequest
{
    private int code;
    private Object[] args;
    public Display target;

    public NavRequest(Display current, int code, Object[] args, Display target)
    {
        this.code = code;
        this.args = args;
        this.target = target;
    }

    static Object[] getArgs(NavRequest request)
    {
        return request.args;
    }

    static int getCode(NavRequest request)
    {
        return request.code;
    }
}
