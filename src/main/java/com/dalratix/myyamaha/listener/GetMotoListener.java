/*
 * Empty abstract type, passed as the callback argument of ApiClient.getMoto.
 */
package com.dalratix.myyamaha.listener;

public abstract class GetMotoListener {
}
