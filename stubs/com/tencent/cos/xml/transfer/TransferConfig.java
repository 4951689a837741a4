package com.tencent.cos.xml.transfer;

/** Stand-in for Tencent COS's TransferConfig: the local store needs no transfer settings. */
public class TransferConfig {
    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
