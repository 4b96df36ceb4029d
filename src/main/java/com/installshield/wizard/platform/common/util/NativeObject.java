/*
 * Declares calls into a native helper by function name, either with typed parameters returning an
 * Object or with string parameters returning a String, each also offered with a timeout argument,
 * plus destroy and isAlive for the helper's lifetime.
 */
package com.installshield.wizard.platform.common.util;

import com.installshield.wizard.service.ServiceException;

/**
 * A native helper whose functions are invoked by name.
 */
public interface NativeObject {
    public Object invokeMethod(String methodName, Class[] parameterTypes, Object[] parameterValues) throws ServiceException;

    public Object invokeMethod(String methodName, Class[] parameterTypes, Object[] parameterValues, int timeout) throws ServiceException;

    public String invokeMethod(String methodName, String[] parameterValues) throws ServiceException;

    public String invokeMethod(String methodName, String[] parameterValues, int timeout) throws ServiceException;

    public void destroy();

    public boolean isAlive();
}
