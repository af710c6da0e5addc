package com.telmenex.vkapi;

/**
 * Stand-in for VK's sign-in page (replaces the answer that VK's OAuth sign-in service hands back to
 * the VK SDK's VKServiceActivity): it signs in the account owner of the API stand-in.
 */
public final class VkSignIn {
    private VkSignIn() {
    }

    /**
     * The query string of VK's sign-in answer: for an accepted sign-in, access_token (one that the
     * API stand-in on port vkapi.port, default 18443, issued for its account owner), user_id and
     * expires_in=0; for a refused one, VK's access_denied error.
     */
    public static String answer(boolean accept) {
        if (!accept) {
            return "error=access_denied&error_reason=user_denied&error_description=User+denied+your+request";
        }
        return VkApiServer.start(Integer.getInteger("vkapi.port", 18443)).data.signIn();
    }
}
