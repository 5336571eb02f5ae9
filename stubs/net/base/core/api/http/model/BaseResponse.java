package net.base.core.api.http.model;

/**
 * Stand-in for the backend library's answer envelope: {"code":0,"time":seconds,"data":...}.
 */
public class BaseResponse<T> {
    public int code;
    public int time;
    public T data;
}
