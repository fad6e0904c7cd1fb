package com.ixrevan.sns.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the verification service, a server that can't be had here: it answers a token that
 * a test registered with the applicant's JSON (status, strings, dictionaries, agreement, hideLogo)
 * and refuses any other token.
 */
public class VerificationServer {
    private static final Map<String, String> sApplicants = new HashMap<>();

    public static void register(String accessToken, String applicantJson) {
        sApplicants.put(accessToken, applicantJson);
    }

    /** The applicant's JSON, or null when the service refuses the token. */
    public static String applicant(String accessToken) {
        return sApplicants.get(accessToken);
    }
}
