# Plaxis 8 : talus en deux couches
title Talus Plaxis
point 1 0 0
point 2 40 0
point 3 40 5
point 4 25 5
point 5 15 10
point 6 0 10
point 7 0 2
point 8 40 2
material 1 20 5 30 1e-6 1e-6 Limon
material 2 21 10 35 1e-8 1e-8 Marne
cluster 1 7 8 3 4 5 6
cluster 2 1 2 8 7
phreatic 0 6 40 3
load 2 10 10 10 10 10
phase 1 0 0 Phase initiale
phase 2 1 4 Excavation
