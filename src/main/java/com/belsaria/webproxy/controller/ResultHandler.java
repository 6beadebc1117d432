package com.belsaria.webproxy.controller;

/**
 * Receives the objects handed on by a dispatcher or a queue.
 */
public interface ResultHandler
{
	public void onResult(Object result, boolean forceRetry) throws Exception;
}
