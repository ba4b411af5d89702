package com.veldatix.app

public class MujaRepositoryCreateTopupTask(
    private val repository: MujaRepository,
    private val email: String,
    private val months: Int,
    private val product: Product,
    private val wa: String,
) : () -> String {
    public override fun invoke(): String {
        // Defers runCreateTopup; captured values are passed through in constructor order.
        return MujaRepository.runCreateTopup(repository, email, months, product, wa);
    }
}
