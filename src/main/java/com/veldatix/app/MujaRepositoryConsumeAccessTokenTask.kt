/*
 * Stores every argument of runConsumeAccessToken so the call can be passed around as a no-argument
 * function returning String and run later.
 */
package com.veldatix.app

public class MujaRepositoryConsumeAccessTokenTask(
    private val repository: MujaRepository,
    private val accessToken: String,
    private val product: Product,
    private val email: String,
    private val wa: String,
    private val customer: CustomerDraft,
    private val source: String,
) : () -> String {
    public override fun invoke(): String {
        // Defers runConsumeAccessToken; every captured value is passed through in constructor
        // order.
        return MujaRepository.runConsumeAccessToken(repository, accessToken, product, email, wa, customer, source);
    }
}
