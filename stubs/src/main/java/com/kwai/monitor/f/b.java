// Stand-in for Kuaishou's monitor SDK (obfuscated names as KuaishouSdk calls them): the OAID provider.
package com.kwai.monitor.f;

public interface b {

    String a();
}
