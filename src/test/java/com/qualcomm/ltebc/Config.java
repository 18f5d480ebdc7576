package com.qualcomm.ltebc;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The shipped ltebc_config.txt with some settings changed, for the provisioning location. */
final class Config {

    private Config() {
    }

    static String with(String... settings) throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/main/assets/ltebc_config.txt")), StandardCharsets.UTF_8)
                + String.join("\n", settings) + "\n";
    }
}
