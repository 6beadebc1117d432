package com.belsaria.webproxy.controller;

/**
 * Marker placed in a dispatcher queue. When a worker thread finds it at the head of the queue,
 * it stops.
 */
final class ShutdownMarker
{
	/**
	 * The parent argument is not stored. Only the marker's type matters.
	 */
	ShutdownMarker(RequestDispatcher parent)
	{
	}
}
