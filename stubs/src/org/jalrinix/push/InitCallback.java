// Stand-in for the streaming SDK (org.jalrinix.push, host service, not served): receives the stream's state codes.
package org.jalrinix.push;

public interface InitCallback {
    void onCallback(int code);
}
