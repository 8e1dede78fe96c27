package com.velrerix.sts.server.vmware.internal.core;

import com.velrerix.server.ide.runtime.internal.core.Server;

/**
 * A dm Server that runs in a VMware guest; its runtime is a {@link VmServerRuntime}.
 */
public class VmServer extends Server {
}
